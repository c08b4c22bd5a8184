/*
 * Carries the temporary storage credential built by getHWCredential: access key, secret, security
 * token, endpoint, bucket and the key prefix for uploads.
 */
package com.evnevo.plugin.ezviz;

public class HWCredential {
    String ak;
    String sk;
    String endpoint;
    String bucket;
    String prefix;
    String token;

    @Override
    public String toString() {
        return "HWCredential{" +
                "ak='" + ak + '\'' +
                ", sk='" + sk + '\'' +
                ", endpoint='" + endpoint + '\'' +
                ", bucket='" + bucket + '\'' +
                ", prefix='" + prefix + '\'' +
                ", token='" + token + '\'' +
                '}';
    }
}
