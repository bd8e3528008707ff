/*
 * Declares the three POST endpoints as Retrofit calls. Each body is serialized by the Gson
 * converter that ApiProvider installs, and each method returns a Call that the caller must execute
 * or enqueue.
 */
package api;

import com.obdadex.nsystest.net.model.EraseRequest;
import com.obdadex.nsystest.net.model.EraseResponse;
import com.obdadex.nsystest.net.model.LoginMessage;
import com.obdadex.nsystest.net.model.LoginResponse;
import com.obdadex.nsystest.net.model.ResultsMessage;
import com.obdadex.nsystest.net.model.ResultsResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The server's calls, relative to the base URL that ApiProvider picks.
 */
public interface ApiService {
    @POST("login")
    Call<LoginResponse> login(@Body LoginMessage message);

    @POST("results")
    Call<ResultsResponse> submitResults(@Body ResultsMessage message);

    @POST("erase")
    Call<EraseResponse> eraseDevice(@Body EraseRequest request);
}
