/*
 * Feeds friendlyError Retrofit HttpExceptions with hand-made bodies, and an IOException, to check
 * when the server's {"error"} text is shown and when a fixed message chosen by status or exception
 * type replaces it.
 */
package com.valratec.app.utils

import java.io.IOException
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response

class ApiErrorsTest {
    private fun http(code: Int, body: String) =
        HttpException(Response.error<Any>(code, ResponseBody.create(MediaType.parse("application/json"), body)))

    @Test fun theServersMessageIsShownUnlessSignInWasRefused() {
        // The server's message is shown with its surrounding spaces trimmed.
        assertEquals("Invalid code", friendlyError(http(400, """{"error":" Invalid code "}""")))
        // With the second argument true, a 401 means sign-in was refused and gets its own wording
        // instead of the server's text.
        assertEquals("Wrong email or password", friendlyError(http(401, """{"error":"Invalid email or password"}"""), true))
        assertEquals("Your sign-in expired. Please sign in again.", friendlyError(http(401, """{"error":""}""")))
    }

    @Test fun withoutAReadableMessageTheStatusDecides() {
        assertEquals("Something went wrong on our side. Please try again in a moment.", friendlyError(http(500, "<html>\n</html>")))
        assertEquals(
            "Example Co's server is temporarily unavailable. Your settings and history are safe, and the app will keep trying.",
            friendlyError(http(503, "")),
        )
        assertEquals("No connection. Check your internet and try again.", friendlyError(IOException("reset")))
    }
}
