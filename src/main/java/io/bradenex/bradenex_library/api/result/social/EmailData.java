/*
 * Email details in a social verification: whether the domain exists, a score and a free flag, all
 * boxed so a missing JSON key reads as null rather than false or zero.
 */
package io.bradenex.bradenex_library.api.result.social;

import com.google.gson.annotations.SerializedName;

public class EmailData{
    @SerializedName("domain_exists")
    private Boolean domainExits;
    @SerializedName("score")
    private Float score;
    @SerializedName("free")
    private Boolean free;

    public Boolean getDomainExits() {
        return domainExits;
    }

    public Float getScore() {
        return score;
    }

    public Boolean getFree() {
        return free;
    }
}
