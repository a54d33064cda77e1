package com.ixlatix.locksdk;

import com.ixlatix.locksdk.command.LockParameter;

/**
 * What a command does: its type (1100 open, 1110 close, 1120 set parameters, 1140 read
 * parameters, 1150 set a new key, 1160 authorize only, others read the status), the key in hex
 * and, for the types that need them, the new key and the parameters.
 */
public class ControlBuilder {

    public int controlType;
    public String authCode;
    public String newAuthCode;
    public LockParameter lockParameter;

    public static class Builder {
        private final ControlBuilder controlBuilder = new ControlBuilder();

        public Builder type(int controlType) {
            controlBuilder.controlType = controlType;
            return this;
        }

        public Builder authCode(String authCode) {
            controlBuilder.authCode = authCode;
            return this;
        }

        public ControlBuilder build() {
            return controlBuilder;
        }
    }
}
