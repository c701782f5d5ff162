/*
 * Holds a package name, a version code and a nested dependency list mapped by Gson, and toString
 * prints the whole tree recursively as {name, code, [...]}.
 */
package jaldalix.common.host

import com.google.gson.annotations.SerializedName

class PackageDependency(aPkgName: String = "", aVersionCode: Int = -1) {
    @SerializedName("pkg_name")
    @JvmField
    val pkgName: String = aPkgName

    @SerializedName("version_code")
    @JvmField
    val versionCode: Int = aVersionCode

    @SerializedName("dependencies")
    @JvmField
    val dependencies: List<PackageDependency> = emptyList()

    override fun toString(): String {
        return "{$pkgName, $versionCode, $dependencies}"
    }
}
