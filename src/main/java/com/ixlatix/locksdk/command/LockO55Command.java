/*
 * Drives one NFC-A lock operation: after a connection check and a one-second delay, a background
 * thread authenticates with a four-byte code, then either stops (control type 1160), writes a new
 * code (1150), or sends an operation command. The send path polls a status page until the lock is
 * ready, writes the command, an optional parameter frame for 1120 and an end frame, then polls
 * again until the action is done and reads a result page. The control type held in
 * mSpec.controlBuilder selects the command, the wait time and the result parser, and each path
 * ends in a successResult or failedResult call.
 */
package com.ixlatix.locksdk.command;

import android.content.Context;
import android.nfc.tech.NfcA;
import android.text.TextUtils;

import com.ixlatix.locksdk.R;
import com.ixlatix.locksdk.Utils.ByteUtil;

public class LockO55Command extends LockCommand {

    /**
     * Fallback code that getAuthCode returns when the builder's authCode is empty or cannot be
     * parsed; it is public and mutable, so changing it alters later authentications.
     */
    public byte[] defaultKeys = new byte[]{0x00, 0x00, 0x00, 0x00};
    /**
     * Fixed six-byte frames chosen by getCommand from the control type; getCommand hands out these
     * arrays themselves, so writing into a returned frame changes every later send.
     */
    private byte[] openCommand = new byte[]{(byte) 0xA2, (byte) 0xF8, 0x35, (byte) 0xCB, 0x00, 0x00};
    private byte[] closeCommand = new byte[]{(byte) 0xA2, (byte) 0xF8, 0x73, (byte) 0x8D, 0x00, 0x00};
    private byte[] readStatusCommand = new byte[]{(byte) 0xA2, (byte) 0xF8, (byte) 0xA3, 0x5D, 0x00, 0x00};
    private byte[] setParameterCommand = new byte[]{(byte) 0xA2, (byte) 0xF8, (byte) 0xA5, 0x5B, 0x00, 0x00};
    private byte[] readParameterCommand = new byte[]{(byte) 0xA2, (byte) 0xF8, (byte) 0xA6, 0x5A, 0x00, 0x00};

    public LockO55Command(Context context) {
        super(context);
    }

    /**
     * 信令指令
     */
    public void sendCommandMessage() {
        // Polls the status page up to 150 times with no pause, waiting for byte 2 to read 0x21,
        // before anything is written; if that never appears nothing is sent and the call fails
        // with 2115.
        if (checkSendCommand(getNfcA(), 0x21, 150)) {
            sendLockCommand();
        } else {
            failedResult(2115, context.getString(R.string.lock_sdk_check_command_failed));
        }
    }

    /**
     * 鉴权
     */
    public boolean auth(NfcA nfcA, int controlType) {
        // Control type 1160 is an authentication-only request, so its progress message names the
        // authorization step; other types get the generic authenticating message.
        if (controlType == 1160) {
            operateResult(4200, String.format(context.getString(R.string.lock_sdk_nfc_in_operation), context.getString(R.string.lock_sdk_authorization)));
        } else {
            operateResult(4200, context.getString(R.string.lock_sdk_nfc_authenticating));
        }

        try {
            byte[] authCode = getAuthCode();
            // The frame is 0x1B followed by the first four bytes of the code; a code shorter than
            // four bytes throws an index exception here, which the catch turns into a false
            // result.
            byte[] authCommand = new byte[]{(byte) 0x1B, authCode[0], authCode[1], authCode[2], authCode[3]};
            byte[] authResult = nfcA.transceive(authCommand);
            // Success needs at least two response bytes, with the first two both zero; a null,
            // one-byte or any other response counts as a rejected code.
            if (authResult != null && authResult.length > 1
                    && ByteUtil.unsignedByteToInt(authResult[0]) == 0 && ByteUtil.unsignedByteToInt(authResult[1]) == 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void startCommand() {
        // Fails at once with 2100 when not connected, before any delay is scheduled or thread
        // started.
        if (!checkConnected()) {
            failedResult(2100, context.getString(R.string.lock_sdk_connect_failed));
            return;
        }

        // The work starts one second after the call, and the NFC exchange then runs on a new
        // thread, so the blocking transceive calls and polling sleeps stay off the handler's
        // thread.
        commandHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // After a successful auth, 1160 succeeds with no payload and sends nothing
                        // more, 1150 goes to setNewKey, and every other type reports progress 4300
                        // and enters the send path; a failed auth ends with 2105 for all types.
                        int controlType = mSpec.controlBuilder.controlType;
                        if (auth(getNfcA(), controlType)) {
                            if (controlType != 1160) {
                                operateResult(4300, getOperateMsg());
                                if (mSpec.controlBuilder.controlType == 1150) {
                                    setNewKey();
                                } else {
                                    sendCommandMessage();
                                }
                            } else {
                                successResult(null);
                            }
                        } else {
                            failedResult(2105, context.getString(R.string.lock_sdk_auth_failed));
                        }
                    }
                }).start();
            }
        }, 1000);
    }

    private void sendLockCommand() {
        try {
            NfcA nfcA = getNfcA();
            // Order matters: the operation frame, then for 1120 the parameter frame, then the 0xA2
            // 0xFF end frame, and only then the completion poll. The write responses are not
            // inspected, so a write error surfaces only as an exception reported with 2120.
            nfcA.transceive(getCommand());
            if (mSpec.controlBuilder.controlType == 1120) {
                nfcA.transceive(getSetParameterByte());
            }
            byte[] sendEndCommand = new byte[]{(byte) 0xA2, (byte) 0xFF, 0x00, 0x00, 0x00, 0x00};
            nfcA.transceive(sendEndCommand);
            checkLockStatus();
        } catch (Exception e) {
            failedResult(2120, e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 轮询读取状态字节，直到等于指定状态或次数用尽
     */
    private boolean checkReadStatus(int status, int maxReads) {
        // Each attempt sets a one-second timeout and reads page 0xED; a match needs more than four
        // bytes with byte 2 equal to status. A miss sleeps 100 ms, so 150 misses take at least 15
        // seconds. An exception closes the NFC connection and the loop moves on to the next
        // attempt.
        byte[] readCommand = new byte[]{0x30, (byte) 0xED};
        boolean isReady = false;
        for (int i = 0; i < maxReads; i++) {
            try {
                NfcA nfcA = getNfcA();
                nfcA.setTimeout(1000);
                byte[] result = nfcA.transceive(readCommand);

                if (result != null && result.length > 4 && ByteUtil.unsignedByteToInt(result[2]) == status) {
                    isReady = true;
                    break;
                }
                Thread.currentThread().sleep(100);
            } catch (Exception e) {
                isReady = false;
                closeNfc();
                e.printStackTrace();
            }
        }

        return isReady;
    }

    /**
     * 查询锁是否可以接收指令，最多查询maxReads次
     */
    private boolean checkSendCommand(NfcA nfcA, int status, int maxReads) {
        // Same match rule as checkReadStatus, but on the caller's NfcA, with no timeout change and
        // no pause between reads, returning at the first match.
        byte[] readCommand = new byte[]{0x30, (byte) 0xED};

        for (int i = 0; i < maxReads; i++) {
            try {
                byte[] result = nfcA.transceive(readCommand);
                if (result != null && result.length > 4 && ByteUtil.unsignedByteToInt(result[2]) == status) {
                    return true;
                }
            } catch (Exception e) {
                // A failed read counts as not ready; sendCommandMessage reports 2115 once.
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 获取锁执行指令的结果
     */
    private void getLockResult() {
        // Uses the same control types as getCommand, so each command is paired with the parser for
        // its reply; any type outside the four listed is read as a lock status.
        switch (mSpec.controlBuilder.controlType) {
            case 1100:
                openResult();
                break;
            case 1110:
                closeResult();
                break;
            case 1120:
                setParameterResult();
                break;
            case 1140:
                readParameterResult();
                break;
            default:
                readStatusResult();
                break;
        }
    }

    /**
     * 查询动作完成状态
     */
    private void checkLockStatus() {
        // Waits for byte 2 of the status page to read 0x29, then pauses for getFirstWaitTime
        // before reading the result page; if the status never appears the result is 2110 and no
        // result page is read.
        if (checkReadStatus(0x29, 150)) {
            try {
                Thread.currentThread().sleep(getFirstWaitTime());
            } catch (Exception e) {
                e.printStackTrace();
            }
            getLockResult();
        } else {
            failedResult(2110, context.getString(R.string.lock_sdk_read_result_failed));
        }
    }

    /**
     * 读取结果前的等待时间（毫秒）
     */
    private int getFirstWaitTime() {
        // Worked values: control type 1100 waits 0 ms, 1110 waits 110 ms, and every other type,
        // including 1120 and 1140, waits 300 ms.
        int firstWaitTime = 300;
        switch (mSpec.controlBuilder.controlType) {
            case 1100:
                firstWaitTime = 0;
                break;
            case 1110:
                firstWaitTime = 110;
                break;

        }
        return firstWaitTime;
    }


    /**
     * 获取锁的状态
     */
    private void readStatusResult() {
        try {
            byte[] readLockCommand = new byte[]{0x30, (byte) 0xC1};
            NfcA nfcA = getNfcA();
            byte[] lockResult = nfcA.transceive(readLockCommand);

            // Needs more than four bytes, stricter than the other result readers; 0x53 0xAD
            // reports 3100, 0x63 0x9D reports 3110, and anything else fails with 2150.
            if (lockResult != null && lockResult.length > 4) {
                if (ByteUtil.unsignedByteToInt(lockResult[0]) == 0x53 && ByteUtil.unsignedByteToInt(lockResult[1]) == 0xAD) {
                    successResult(3100);
                } else if (ByteUtil.unsignedByteToInt(lockResult[0]) == 0x63 && ByteUtil.unsignedByteToInt(lockResult[1]) == 0x9D) {
                    successResult(3110);
                } else {
                    failedResult(2150, context.getString(R.string.lock_sdk_read_status_failed));
                }
            } else {
                failedResult(2150, context.getString(R.string.lock_sdk_read_status_failed));
            }
        } catch (Exception e) {
            failedResult(2120, e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * 打开状态的结果
     */
    private void openResult() {
        try {
            byte[] readResultCommand = new byte[]{0x30, (byte) 0xC1};
            NfcA nfcA = getNfcA();
            byte[] lockResult = nfcA.transceive(readResultCommand);

            // Only the first two bytes are checked: 0xA3 0xA4 is success, 0xA3 0xA5 is reported as
            // already open (2135), and other values or a short reply give 2130. Exceptions here
            // also map to 2130 rather than the 2120 used elsewhere.
            if (lockResult != null && lockResult.length > 1) {
                if (ByteUtil.unsignedByteToInt(lockResult[0]) == 0xA3 &&
                        ByteUtil.unsignedByteToInt(lockResult[1]) == 0xA4) {
                    successResult(null);
                } else if (ByteUtil.unsignedByteToInt(lockResult[0]) == 0xA3 &&
                        ByteUtil.unsignedByteToInt(lockResult[1]) == 0xA5) {
                    failedResult(2135, context.getString(R.string.lock_sdk_open_already));
                } else {
                    failedResult(2130, context.getString(R.string.lock_sdk_open_failed));
                }
            } else {
                failedResult(2130, context.getString(R.string.lock_sdk_open_failed));
            }
        } catch (Exception e) {
            e.printStackTrace();
            failedResult(2130, context.getString(R.string.lock_sdk_open_failed));
        }
    }

    /**
     * 关闭状态的结果
     */
    private void closeResult() {
        try {
            byte[] readResultCommand = new byte[]{0x30, (byte) 0xC1};
            NfcA nfcA = getNfcA();
            byte[] lockResult = nfcA.transceive(readResultCommand);
            // Same byte pairs as openResult, mapped to close codes: success, already closed (2145)
            // or failed (2140); exceptions also give 2140.
            if (lockResult != null && lockResult.length > 1) {
                if (ByteUtil.unsignedByteToInt(lockResult[0]) == 0xA3 &&
                        ByteUtil.unsignedByteToInt(lockResult[1]) == 0xA4) {
                    successResult(null);
                } else if (ByteUtil.unsignedByteToInt(lockResult[0]) == 0xA3 &&
                        ByteUtil.unsignedByteToInt(lockResult[1]) == 0xA5) {
                    failedResult(2145, context.getString(R.string.lock_sdk_close_already));
                } else {
                    failedResult(2140, context.getString(R.string.lock_sdk_close_failed));
                }
            } else {
                failedResult(2140, context.getString(R.string.lock_sdk_close_failed));
            }
        } catch (Exception e) {
            e.printStackTrace();
            failedResult(2140, context.getString(R.string.lock_sdk_close_failed));
        }

    }

    /**
     * 设置参数的结果
     */
    private void setParameterResult() {
        try {
            byte[] readResultCommand = new byte[]{0x30, (byte) 0xC1};
            NfcA nfcA = getNfcA();
            byte[] lockResult = nfcA.transceive(readResultCommand);

            // Success needs 0xA3 0xA4 followed by two zero bytes; anything else, or fewer than
            // four bytes, gives 2170.
            if (lockResult != null && lockResult.length > 3) {
                if (ByteUtil.unsignedByteToInt(lockResult[0]) == 0xA3 &&
                        ByteUtil.unsignedByteToInt(lockResult[1]) == 0xA4 &&
                        ByteUtil.unsignedByteToInt(lockResult[2]) == 0x00 &&
                        ByteUtil.unsignedByteToInt(lockResult[3]) == 0x00) {
                    successResult(null);
                } else {
                    failedResult(2170, context.getString(R.string.lock_sdk_set_parameter_failed));
                }
            } else {
                failedResult(2170, context.getString(R.string.lock_sdk_set_parameter_failed));
            }
        } catch (Exception e) {
            failedResult(2120, e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 获取参数的结果
     */
    private void readParameterResult() {
        try {
            byte[] readResultCommand = new byte[]{0x30, (byte) 0xC1};
            NfcA nfcA = getNfcA();
            byte[] lockResult = nfcA.transceive(readResultCommand);

            if (lockResult != null && lockResult.length > 3) {
                // The fourth byte is a checksum of the first three, summed and truncated to a byte
                // as getSetParameterByte builds it; for 100, 100 and 100 the sum 300 truncates to
                // 44, so lockResult[3] must be 44. Both sides are signed bytes, so they wrap the
                // same way.
                byte byteSum = (byte) (lockResult[0] + lockResult[1] + lockResult[2]);
                if (byteSum == lockResult[3]) {
                    // Each parameter is read back as an unsigned value from 0 to 255.
                    int rotateTime = ByteUtil.unsignedByteToInt(lockResult[0]);
                    int constraintRotateTime = ByteUtil.unsignedByteToInt(lockResult[1]);
                    int standstillTime = ByteUtil.unsignedByteToInt(lockResult[2]);
                    successResult(new LockParameter(rotateTime, constraintRotateTime, standstillTime));
                } else {
                    failedResult(2160, context.getString(R.string.lock_sdk_read_parameter_failed));
                }
            } else {
                failedResult(2160, context.getString(R.string.lock_sdk_read_parameter_failed));
            }
        } catch (Exception e) {
            failedResult(2120, e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 设置匹配码
     */
    private void setNewKey() {
        try {
            String newKeyHex = mSpec.controlBuilder.newAuthCode;
            // The new code is hex and must decode to at least four bytes, of which only the first
            // four follow 0xA2 0xE5. An empty string, a short code or a reply whose first byte is
            // not 0x0a gives 2180; an empty reply array throws at lockResult[0] and is reported
            // with 2180 and the exception message.
            if (!TextUtils.isEmpty(newKeyHex)) {
                byte[] newKey = ByteUtil.toBytes(newKeyHex);
                if (newKey.length > 3) {
                    byte[] setKeyByte = new byte[]{(byte) 0xA2, (byte) 0xE5,
                            newKey[0], newKey[1],
                            newKey[2], newKey[3]};

                    NfcA nfcA = getNfcA();
                    byte[] lockResult = nfcA.transceive(setKeyByte);
                    if (lockResult != null && ByteUtil.unsignedByteToInt(lockResult[0]) == 0x0a) {
                        successResult(null);
                    } else {
                        failedResult(2180, context.getString(R.string.lock_sdk_set_key_failed));
                    }
                } else {
                    failedResult(2180, context.getString(R.string.lock_sdk_set_key_failed));
                }
            } else {
                failedResult(2180, context.getString(R.string.lock_sdk_set_key_failed));
            }
        } catch (Exception e) {
            failedResult(2180, e.getMessage());
            e.printStackTrace();
        }
    }

    private byte[] getSetParameterByte() {
        // Layout is 0xA2 0xF9, the three parameters each truncated to a byte, then their truncated
        // sum; for 10, 20 and 30 the frame ends 0x0A 0x14 0x1E 0x3C. With no lockParameter the
        // last four bytes stay at Java's default of zero.
        byte[] commandBytes = new byte[6];
        commandBytes[0] = (byte) 0xA2;
        commandBytes[1] = (byte) 0xF9;

        LockParameter lockParameter = mSpec.controlBuilder.lockParameter;
        if (lockParameter != null) {
            commandBytes[2] = (byte) (lockParameter.getRotateTime());
            commandBytes[3] = (byte) (lockParameter.getConstraintRotateTime());
            commandBytes[4] = (byte) (lockParameter.getStandstillTime());
            // 校验字节：三个参数之和
            commandBytes[5] = (byte) (lockParameter.getRotateTime() + lockParameter.getConstraintRotateTime() + lockParameter.getStandstillTime());
        }

        return commandBytes;
    }

    /**
     * 获取下发指令的内容
     */
    private byte[] getCommand() {
        // readStatusCommand is the default, so any control type other than 1100, 1110, 1120 and
        // 1140 sends the status frame.
        byte[] command = readStatusCommand;
        switch (mSpec.controlBuilder.controlType) {
            case 1100:
                command = openCommand;
                break;
            case 1110:
                command = closeCommand;
                break;
            case 1140:
                command = readParameterCommand;
                break;
            case 1120:
                command = setParameterCommand;
                break;
        }
        return command;
    }

    private byte[] getAuthCode() {
        // Returns the decoded hex authCode; a null or empty string, or one that toBytes throws on,
        // falls back to defaultKeys. No length check happens here; auth needs at least four bytes.
        String authKeyHex = mSpec.controlBuilder.authCode;
        try {
            if (!TextUtils.isEmpty(authKeyHex)) {
                return ByteUtil.toBytes(authKeyHex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultKeys;
    }

}
