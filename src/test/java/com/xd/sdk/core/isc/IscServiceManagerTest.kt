/*
 * Registers a Kotlin object marked @IscService with IscServiceManager, then looks it up by service
 * name and calls its methods by their @IscMethod names. The methods are @JvmStatic, so they exist
 * as static methods on the class. remember writes lastGreeting, which the tests read to see that a
 * call returning Unit still ran. Lookups and calls that fail must throw IscException, except the
 * module's own exception, which reaches the caller unchanged. The registry is shared between
 * tests: both register the object, and the second ends by unregistering it.
 */
package com.xd.sdk.core.isc

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The ISC registry as the modules use it: a module class is registered, then looked up by its
 * service name and its methods called by their @IscMethod names.
 */
@RunWith(RobolectricTestRunner::class)
class IscServiceManagerTest {

    @IscService("TestIsc")
    object TestIscService {
        /**
         * Shared object state, so it keeps the last value across tests.
         */
        var lastGreeting: String? = null

        @JvmStatic
        @IscMethod("greet")
        fun greet(name: String, times: Int): String = List(times) { "hi $name" }.joinToString(" ")

        @JvmStatic
        @IscMethod("remember")
        fun remember(greeting: String) {
            lastGreeting = greeting
        }

        @JvmStatic
        @IscMethod("fail")
        fun fail(): Unit = throw IllegalStateException("module failed")
    }

    class NotAnnotated

    @Test
    fun registeredServiceIsCalledByName() {
        IscServiceManager.register(TestIscService::class.java)

        assertTrue(IscServiceManager.hasService("TestIsc"))
        assertTrue(IscServiceManager.hasMethod("TestIsc", "greet"))
        assertFalse(IscServiceManager.hasMethod("TestIsc", "missing"))

        val service = IscServiceManager.getService("TestIsc")
        // The three forms the callers use.
        assertEquals("hi a hi a", service.getMethod("greet").call<String>("a", 2))
        assertEquals("hi b", service.getMethod("greet").call("b", 1) as String)
        service.getMethod("remember").call<Unit>("hello")
        assertEquals("hello", TestIscService.lastGreeting)
        assertEquals("hi c", service.directCall("greet", "c", 1))
        // directCall on a method returning Unit gives null but still runs it.
        assertNull(service.directCall("remember", "again"))
        assertEquals("again", TestIscService.lastGreeting)
    }

    @Test
    fun unknownServicesAndMethodsAndBadCallsFail() {
        IscServiceManager.register(TestIscService::class.java)
        IscServiceManager.register(NotAnnotated::class.java)

        assertFalse(IscServiceManager.hasService("NotAnnotated"))
        assertFalse(IscServiceManager.hasMethod("Unknown", "greet"))
        assertIscException { IscServiceManager.getService("Unknown") }
        assertIscException { IscServiceManager.getService("TestIsc").getMethod("missing") }
        // Arguments that do not fit the method.
        assertIscException { IscServiceManager.getService("TestIsc").getMethod("greet").call<String>("a") }
        // The module's own exception reaches the caller unchanged.
        try {
            IscServiceManager.getService("TestIsc").getMethod("fail").call<Unit>()
            fail("expected the module's exception")
        } catch (e: IllegalStateException) {
            assertEquals("module failed", e.message)
        }

        // After unregister, hasService and getService both treat the name as unknown.
        IscServiceManager.unregister(TestIscService::class.java)
        assertFalse(IscServiceManager.hasService("TestIsc"))
        assertIscException { IscServiceManager.getService("TestIsc") }
    }

    /**
     * Passes only if the block throws IscException; any other exception goes on and fails the
     * test.
     */
    private fun assertIscException(block: () -> Unit) {
        try {
            block()
            fail("expected IscException")
        } catch (e: IscException) {
            // expected
        }
    }
}
