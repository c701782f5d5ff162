/*
 * Defines the recovery actions that a LaunchTask runs. Each subclass implements doHandle against
 * the app's storage, and getHandlerName supplies the label in LaunchTask's failure log. The
 * path-based tasks share resolve, so a relative path from the remote config lands under the parent
 * of filesDir.
 */
package jaldalix.common.host

import android.content.Context
import java.io.File

/**
 * A launch-protection strategy: what is done to recover when a launch keeps crashing.
 */
abstract class StrategyHandler(private val name: String) {
    abstract fun doHandle(context: Context?)

    open fun getHandlerName(): String = name
}

/** A path from the remote config: absolute, or inside the app's data folder. */
private fun resolve(context: Context?, path: String): File? {
    val file = File(path)
    if (file.isAbsolute) return file
    // A relative path needs a Context: with a null Context, resolve returns null and the task does
    // nothing. For example, "databases/x.db" becomes dataDir/databases/x.db.
    val dataDir = context?.filesDir?.parentFile ?: return null
    return File(dataDir, path)
}

/** Clears the app's files, cache, databases and preferences. */
class ClearAllHandler : StrategyHandler("clear_all") {
    override fun doHandle(context: Context?) {
        context ?: return
        context.filesDir?.listFiles()?.forEach { it.deleteRecursively() }
        context.cacheDir?.listFiles()?.forEach { it.deleteRecursively() }
        context.databaseList().forEach { context.deleteDatabase(it) }
        // Only the entries directly inside shared_prefs are deleted here, one by one.
        context.filesDir?.parentFile?.let { File(it, "shared_prefs") }?.listFiles()?.forEach { it.delete() }
    }
}

class DeleteFolderTask(private val path: String) : StrategyHandler("del_folder") {
    override fun doHandle(context: Context?) {
        val folder = resolve(context, path) ?: return
        // The isDirectory check means a path naming a plain file is left alone by this task;
        // DeleteFileTask handles files.
        if (folder.isDirectory) folder.deleteRecursively()
    }
}

class DeleteFileTask(private val path: String) : StrategyHandler("del_file") {
    override fun doHandle(context: Context?) {
        val file = resolve(context, path) ?: return
        if (file.isFile) file.delete()
    }
}

class ClearDbHandler(private val dbName: String) : StrategyHandler("clear_db") {
    override fun doHandle(context: Context?) {
        context?.deleteDatabase(dbName)
    }
}

class SettingsClearTask(private val clearer: SettingsClearer) : StrategyHandler("clear_settings") {
    interface SettingsClearer {
        fun execute(): Boolean
    }

    override fun doHandle(context: Context?) {
        // The Boolean that execute returns is ignored, so a false result does not make LaunchTask
        // retry; only a thrown exception does.
        clearer.execute()
    }
}
