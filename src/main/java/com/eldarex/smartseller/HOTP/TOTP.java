package com.eldarex.smartseller.HOTP;

import java.nio.ByteBuffer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Time-based one-time password (RFC 6238): an HOTP (RFC 4226) whose counter is the current time
 * divided by the time step.
 */
public final class TOTP {

    private final byte[] key;
    private final long timeStep;
    private final int digits;
    private final String algorithm;

    private TOTP(Builder builder) {
        this.key = builder.key;
        this.timeStep = builder.timeStep;
        this.digits = builder.digits;
        this.algorithm = builder.algorithm;
    }

    public static Builder key(byte[] key) {
        return new Builder(key);
    }

    /**
     * The password of the current time step, zero-padded to the number of digits.
     */
    public String value() {
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key, algorithm));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(System.currentTimeMillis() / timeStep).array());
            // Dynamic truncation: the low nibble of the last byte gives the offset of 31 bits.
            int offset = hash[hash.length - 1] & 0xf;
            int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                    | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
            StringBuilder result = new StringBuilder(String.valueOf(binary % (int) Math.pow(10, digits)));
            while (result.length() < digits) {
                result.insert(0, '0');
            }
            return result.toString();
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    public static final class Builder {
        private final byte[] key;
        private long timeStep = 30000;
        private int digits = 6;
        private String algorithm = "HmacSHA1";

        private Builder(byte[] key) {
            this.key = key;
        }

        public Builder timeStep(long milliseconds) {
            this.timeStep = milliseconds;
            return this;
        }

        public Builder digits(int digits) {
            this.digits = digits;
            return this;
        }

        public Builder hmacSha512() {
            this.algorithm = "HmacSHA512";
            return this;
        }

        public TOTP build() {
            return new TOTP(this);
        }
    }
}
