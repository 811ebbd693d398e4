/*
 * Declares one POST that sends a MailRequest as JSON and reads the reply as a String.
 */
package de.aldara.simpleshoppinglist.util.api;

import de.aldara.simpleshoppinglist.util.api.model.MailRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface DebugApi {
    @POST("debugMail.php")
    Call<String> mail(@Body MailRequest mail);
}
