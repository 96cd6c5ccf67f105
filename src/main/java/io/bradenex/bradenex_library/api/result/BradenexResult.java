package io.bradenex.bradenex_library.api.result;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Map;

/**
 * Answer of a biometric step: the process the backend expects next, whether the session ends,
 * the error if the step failed, and the data the step produced.
 */
public class BradenexResult extends BaseBradenexResult {

    @SerializedName("next_process")
    private String nextProcess;

    @SerializedName("should_terminate")
    private Boolean shouldTerminate;

    @SerializedName("error")
    private String error;

    @SerializedName("error_code")
    private ArrayList<String> errorCode;

    @SerializedName("overall_status")
    private Integer overallStatus;

    @SerializedName("data")
    private Map<String, String> data;

    public String getNextProcess() {
        return nextProcess;
    }

    public Boolean getShouldTerminate() {
        return shouldTerminate;
    }

    public String getError() {
        return error;
    }

    public ArrayList<String> getErrorCode() {
        return errorCode;
    }

    public Integer getOverallStatus() {
        return overallStatus;
    }

    public Map<String, String> getData() {
        return data;
    }
}
