/*
 * Checks SmsRetrieverClient's start call and the proxy path that completes its task from the
 * service's Status answer. Status code 17 is API_UNAVAILABLE, and a failure reaches the task as an
 * ApiException that carries it.
 */
package sms.retriever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.AppHost.await;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.SmsRetrieverServiceBinder;

@RunWith(RobolectricTestRunner.class)
public class SmsRetrieverClientTest {
    @Test
    public void startFailsAsUnavailableWithoutPlayServices() throws Exception {
        Task<Void> task = new SmsRetrieverClient(RuntimeEnvironment.getApplication()).startSmsRetriever();
        // The task may complete through posted work, so await keeps idling the main looper until
        // it is done or ten seconds pass.
        await(task::isComplete);
        assertEquals(17, ((ApiException) task.getException()).getStatusCode()); // API_UNAVAILABLE
    }

    @Test
    public void serviceAnswerCompletesTheTask() {
        for (Status answer : new Status[] {Status.RESULT_SUCCESS, new Status(17)}) {
            TaskCompletionSource<Void> source = new TaskCompletionSource<>();
            // The binder answers with the given Status, and the callback completes the source
            // straight away, so the task is complete without any idling.
            new SmsRetrieverServiceProxy(new SmsRetrieverServiceBinder(answer)).startRetriever(new StatusResultCallback(null, source));
            Task<Void> task = source.getTask();
            assertTrue(task.isComplete());
            // A success status gives a successful task, and the failing status gives a failed one.
            assertEquals(answer.isSuccess(), task.isSuccessful());
            if (!answer.isSuccess()) assertEquals(17, ((ApiException) task.getException()).getStatusCode());
        }
    }
}
