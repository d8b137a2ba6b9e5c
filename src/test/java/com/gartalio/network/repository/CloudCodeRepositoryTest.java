/*
 * Tests the code repository against the test server set up by AppTestCase. Each parse or failure
 * call takes the next queued answer, so the enqueue order matches the order of the calls. The
 * tests cover resolving redirect URLs against the server address and which exception each kind of
 * error answer becomes.
 */
package com.gartalio.network.repository;

import com.gartalio.AndroidApp;
import com.gartalio.AppTestCase;
import com.gartalio.domain.data.Code;
import com.gartalio.domain.exception.ErrorTextException;

import org.junit.Test;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;
import retrofit2.HttpException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CloudCodeRepositoryTest extends AppTestCase {

    /**
     * blockingGet waits for the answer and throws if the call fails.
     */
    private static String parse(String code) {
        return AndroidApp.getCodeRepository().parseCode(new Code(code)).blockingGet().url;
    }

    /**
     * test() records a failure instead of throwing it; the first recorded error is returned,
     * waiting at most five seconds.
     */
    private static Throwable failure(String code) {
        return AndroidApp.getCodeRepository().parseCode(new Code(code)).test()
                .awaitDone(5, TimeUnit.SECONDS).errors().get(0);
    }

    @Test
    public void redirectUrlIsMadeAbsoluteAgainstServer() {
        // A leading slash and a bare path both resolve against the server root, since the base URL
        // ends in "/"; an absolute URL is kept as it is.
        enqueue(200, "{\"redirect_url\":\"/mobile/product?id=1\"}");
        enqueue(200, "{\"redirect_url\":\"mobile/product?id=2\"}");
        enqueue(200, "{\"redirect_url\":\"https://other.example/product?id=3\"}");

        assertEquals(server.url("/mobile/product?id=1").toString(), parse("1"));
        assertEquals(server.url("/mobile/product?id=2").toString(), parse("2"));
        assertEquals("https://other.example/product?id=3", parse("3"));
    }

    @Test
    public void errorAnswersFailWithServerTextOnlyWhenItHasOne() {
        // A JSON message becomes ErrorTextException, a JSON body without message and a non-JSON
        // body stay HttpException with their status, and a dropped connection surfaces as an
        // IOException.
        enqueue(404, "{\"message\":\"No product has the code 12.\"}");
        enqueue(400, "{\"error\":\"bad\"}");
        enqueue(500, "<html>Internal error</html>");
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));

        Throwable refused = failure("12");
        assertTrue(refused instanceof ErrorTextException);
        assertEquals("No product has the code 12.", refused.getMessage());
        assertEquals(400, ((HttpException) failure("13")).code());
        assertEquals(500, ((HttpException) failure("14")).code());
        assertTrue(failure("15") instanceof IOException);
    }

}
