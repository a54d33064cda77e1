/*
 * Builds, scrambles and writes fixed-layout command frames to a BLE lock through the shared client
 * from ClientManager, and parses some of its replies. Each frame builder searches the device's
 * discovered profile for a service whose UUID text contains "fff0" and a characteristic containing
 * "fff1", so connectLock must have completed and the profile must be filled before any command is
 * sent. Frames carry the first nine characters of the space-stripped device name, then pass
 * through encrypt, which stamps a random index byte and a checksum and applies XOR layers from the
 * secret and key tables. decode reverses the key layer for hex replies. The public wrappers write
 * a battery read first and post the real command 50 ms later on a Handler.
 */
package com.alroren.lockmanager.views.activity.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.alroren.lockmanager.common.ClientManager;
import com.alroren.lockmanager.model.entity.BleLock;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattCharacter;
import com.inuker.bluetooth.library.model.BleGattService;
import com.inuker.bluetooth.library.utils.BluetoothUtils;
import com.inuker.bluetooth.library.utils.ByteUtils;
import com.turing.framework.utils.ToastUtil;

import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * All methods are static; the only shared state is the two XOR tables read by encrypt and decode.
 */
public class BleLockManager {

    /**
     * 连接
     */
    public static void connectLock(BleLock device, BleConnectResponse connectResponse){
        // The BluetoothDevice is fetched only to read its address back, because the client
        // connects by address string.
        BluetoothDevice bluetoothDevice = BluetoothUtils.getRemoteDevice(device.getDevice().getAddress());
        // Up to 3 connect attempts with a 20000 ms timeout, then up to 3 service discovery
        // attempts of 10000 ms each; discovery fills the profile that the command builders search.
        BleConnectOptions options = new BleConnectOptions.Builder().setConnectRetry(3).setConnectTimeout(20000).setServiceDiscoverRetry(3).setServiceDiscoverTimeout(10000).build();
        ClientManager.getClient().connect(bluetoothDevice.getAddress(), options, connectResponse);
    }

    /**
     * 测试指令，发送与开锁相同的数据
     */
    public static void _testLockCommand(BleLock device, final BleWriteResponse response){
        // A missing profile or service list ends the call silently, and the response callback is
        // never invoked.
        if(device == null || device.getProfile() == null || device.getProfile().getServices() == null){
            return;
        }
        UUID serviceUuid=null, characterUuid=null;
        // Matches by substring of the full UUID text; if several services match, the last one
        // found supplies the UUIDs.
        for (BleGattService service : device.getProfile().getServices()) {
            if(service.getUUID().toString().contains("fff0")){
                //设备的通讯服务
                serviceUuid = service.getUUID();

                List<BleGattCharacter> characters = service.getCharacters();
                for (BleGattCharacter character : characters) {
                    if(character.getUuid().toString().contains("fff1")){
                        //设备的写入UUID
                        characterUuid = character.getUuid();
                    }
                }
            }
        }

        if(serviceUuid != null && characterUuid != null) {
            // The name without spaces must be exactly 15 characters; otherwise nothing is written
            // and no callback fires.
            if(device.getDevice().getName().replace(" ","").length() != 15){
                return;
            }
            // These nine characters are expected to encode to nine bytes in the default charset,
            // so that they fill exactly positions 4 to 12.
            byte[] serialNumber = device.getDevice().getName().replace(" ","").substring(0, 9).getBytes();
            // Layout: 0x3c start, 0x0e (frame length minus two), byte 2 left for encrypt's random
            // index, command value 0x01 at byte 3, serial at bytes 4-12, 0x03 at byte 13, zero
            // checksum slot at byte 14, and 0x3e end.
            byte[] open = new byte[16];
            open[0] = (byte)0x3c;
            open[1] = (byte)0x0e;
            open[2] = (byte)0x00;
            open[3] = (byte)0x01;
            System.arraycopy(serialNumber, 0, open, 4, serialNumber.length);
            open[13] = (byte)0x03;
            // Must be zero before encrypt, because the checksum loop XORs this slot too before
            // overwriting it.
            open[14] = (byte)0x00;
            open[15] = (byte)0x3e;
            open = encrypt(open);
            ClientManager.getClient().write(device.getDevice().getAddress(), serviceUuid, characterUuid, open, response);

        }else{
            // Reached when no matching service or characteristic was found; a missing UUID prints
            // as "null" in the toast, and the response is not called.
            String err = String.format("open err :mService=%s, mCharacter=%s", serviceUuid, characterUuid);
            ToastUtil.show(err);
        }
    }

    public static void testLockCommand(final BleLock device, final BleWriteResponse response){
        // The battery read's result is discarded; its write only goes out ahead of the frame.
        readBatteryCommand(device, new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
            }
        });
        // new Handler() binds to the calling thread's Looper, so these wrappers must be called on
        // a thread that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                _testLockCommand(device, response);
            }
        },50);
        // The same frame is written a second time at 100 ms with the same callback, so response
        // can be called twice.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                _testLockCommand(device, response);
            }
        },100);
    }


    /**
     * 开锁指令
     */
    public static void _openLockCommand(BleLock device, BleWriteResponse response){
        // Same lookup, 16-byte frame and command value 0x01 as _testLockCommand.
        if(device == null || device.getProfile() == null || device.getProfile().getServices() == null){
            return;
        }
        UUID serviceUuid=null, characterUuid=null;
        for (BleGattService service : device.getProfile().getServices()) {
            if(service.getUUID().toString().contains("fff0")){
                //设备的通讯服务
                serviceUuid = service.getUUID();

                List<BleGattCharacter> characters = service.getCharacters();
                for (BleGattCharacter character : characters) {
                    if(character.getUuid().toString().contains("fff1")){
                        //设备的写入UUID
                        characterUuid = character.getUuid();
                    }
                }
            }
        }

        if(serviceUuid != null && characterUuid != null) {
            if(device.getDevice().getName().replace(" ","").length() != 15){
                return;
            }
            byte[] serialNumber = device.getDevice().getName().replace(" ","").substring(0, 9).getBytes();
            byte[] open = new byte[16];
            open[0] = (byte)0x3c;
            open[1] = (byte)0x0e;
            open[2] = (byte)0x00;
            open[3] = (byte)0x01;
            System.arraycopy(serialNumber, 0, open, 4, serialNumber.length);
            open[13] = (byte)0x03;
            open[14] = (byte)0x00;
            open[15] = (byte)0x3e;
            open = encrypt(open);
            ClientManager.getClient().write(device.getDevice().getAddress(), serviceUuid, characterUuid, open, response);

        }else{
            String err = String.format("open err :mService=%s, mCharacter=%s", serviceUuid, characterUuid);
            ToastUtil.show(err);
        }
    }

    public static void openLockCommand(final BleLock device, final BleWriteResponse response){
        readBatteryCommand(device, new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
            }
        });
        // Only one delayed write here, which gives the battery write a 50 ms head start.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                _openLockCommand(device, response);
            }
        },50);

    }

    public static void _delFingerCommand(BleLock device, BleWriteResponse response){
        if(device == null || device.getProfile() == null || device.getProfile().getServices() == null){
            return;
        }
        UUID serviceUuid=null, characterUuid=null;
        for (BleGattService service : device.getProfile().getServices()) {
            if(service.getUUID().toString().contains("fff0")){
                //设备的通讯服务
                serviceUuid = service.getUUID();

                List<BleGattCharacter> characters = service.getCharacters();
                for (BleGattCharacter character : characters) {
                    if(character.getUuid().toString().contains("fff1")){
                        //设备的写入UUID
                        characterUuid = character.getUuid();
                    }
                }
            }
        }

        if(serviceUuid != null && characterUuid != null) {
            if(device.getDevice().getName().replace(" ","").length() != 15){
                return;
            }
            byte[] serialNumber = device.getDevice().getName().replace(" ","").substring(0, 9).getBytes();
            // This is a 15-byte frame with no extra byte at 13, so the checksum slot moves to 13
            // and byte 1 becomes 0x0d, again the length minus two; the command value is 0x03.
            byte[] command = new byte[15];
            command[0] = (byte)0x3c;
            command[1] = (byte)0x0d;
            command[2] = (byte)0;
            command[3] = (byte)0x03;
            System.arraycopy(serialNumber, 0, command, 4, serialNumber.length);
            command[13] = (byte)0x00;
            command[14] = (byte)0x3e;
            command = encrypt(command);

            ClientManager.getClient().write(device.getDevice().getAddress(), serviceUuid, characterUuid, command, response);

        }else{
            String err = String.format("open err :mService=%s, mCharacter=%s", serviceUuid, characterUuid);
            ToastUtil.show(err);
        }
    }

    public static void delFingerCommand(final BleLock device, final BleWriteResponse response){
        readBatteryCommand(device, new BleWriteResponse() {
            @Override
            public void onResponse(int code) {

            }
        });
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                _delFingerCommand(device, response);
            }
        },50);

    }

    /**
     * 读取锁电池电量指令
     */
    public static void readBatteryCommand(BleLock device, BleWriteResponse response){
        if(device == null || device.getProfile() == null || device.getProfile().getServices() == null){
            return;
        }
        UUID serviceUuid=null, characterUuid=null;
        for (BleGattService service : device.getProfile().getServices()) {
            if(service.getUUID().toString().contains("fff0")){
                //设备的通讯服务
                serviceUuid = service.getUUID();

                List<BleGattCharacter> characters = service.getCharacters();
                for (BleGattCharacter character : characters) {
                    if(character.getUuid().toString().contains("fff1")){
                        //设备的写入UUID
                        characterUuid = character.getUuid();
                    }
                }
            }
        }

        if(serviceUuid != null && characterUuid != null) {
            if(device.getDevice().getName().replace(" ","").length() != 15){
                return;
            }
            byte[] serialNumber = device.getDevice().getName().replace(" ","").substring(0, 9).getBytes();
            // The layout is the same as the finger-deletion frame, but the command value is 0x02.
            byte[] command = new byte[15];
            command[0] = (byte)0x3c;
            command[1] = (byte)0x0d;
            command[2] = (byte)0x00;
            command[3] = (byte)0x02;
            System.arraycopy(serialNumber, 0, command, 4, serialNumber.length);
            command[13] = (byte)0x00;
            command[14] = (byte)0x3e;
            command = encrypt(command);
            // Only the write result code reaches response; the battery level itself is not read
            // here.
            ClientManager.getClient().write(device.getDevice().getAddress(), serviceUuid, characterUuid, command, response);

        }else{
            String err = String.format("open err :mService=%s, mCharacter=%s", serviceUuid, characterUuid);
            ToastUtil.show(err);
        }
    }

    /**
     * 读取锁信息
     */
    public static void readLockInfoCommand(BleLock device, BleReadResponse readResponse){
        if(device == null || device.getProfile() == null || device.getProfile().getServices() == null){
            return;
        }
        UUID serviceUuid=null, characterUuid=null;
        for (BleGattService service : device.getProfile().getServices()) {
            if(service.getUUID().toString().contains("fff0")){
                //设备的通讯服务
                serviceUuid = service.getUUID();

                List<BleGattCharacter> characters = service.getCharacters();
                for (BleGattCharacter character : characters) {
                    // Reads use the fff4 characteristic instead of fff1, and neither the
                    // name-length check nor encryption applies.
                    if(character.getUuid().toString().contains("fff4")){
                        //设备的读取UUID
                        characterUuid = character.getUuid();
                    }
                }
            }
        }

        if(serviceUuid != null && characterUuid != null) {
            // readResponse receives the raw characteristic bytes; nothing here decrypts them.
            ClientManager.getClient().read(device.getDevice().getAddress(), serviceUuid, characterUuid, readResponse);
        }else{
            String err = String.format("read err :mService=%s, mCharacter=%s", serviceUuid, characterUuid);
            ToastUtil.show(err);
        }
    }


    /**
     * 获取设备电池电量
     */
    public static int getDeviceBattery(byte[] data){
        int batteryPower = 0;
        String hex = ByteUtils.byteToString(data);
        // Any other length returns 0, the same as an empty battery; at 14 characters, characters
        // 8-9 are parsed as base 16, so "5a" gives 90.
        if (hex.length() == 14){
            batteryPower = Integer.parseInt(hex.substring(8, 10), 16);
        }
        return batteryPower;
    }

    /**
     * 返回锁状态
     */
    public static boolean getDeviceOpenStatus(byte[] data){
        boolean open = false;
        String hex = ByteUtils.byteToString(data);
        if (hex.length() == 16){
            // True only when the character at index 9 is "0"; any other length yields false.
            open = hex.substring(9, 10).equals("0");
        }
        return open;
    }


    public static byte[] encrypt(byte[] data){
        // nextInt(256) already lies in 0-255, so the mask changes nothing; the value can index all
        // 256 entries of secret.
        int randomKey = new Random().nextInt(256) & 0xff;
        // Byte 2 is covered only by the key layer, which lets decode recover the index.
        data[2] = (byte)randomKey;
        byte checkNum = 0x00;
        // XOR of every byte except the last, including the zero checksum slot; the header alone
        // gives 0x3c ^ 0x0d = 0x31 before the index and serial bytes fold in.
        for(int i=0;i<data.length-1;i++){
            checkNum ^= data[i];
        }
        // Both branches write to length minus two: index 14 for the 16-byte frame, index 13 for
        // 15-byte frames.
        if(data.length == 16){
            data[14] = checkNum;
        }else{
            data[13] = checkNum;
        }
        System.out.println("原数据 ："+bytesToHexString(data));
        // Masks bytes 3 through length-3 with one table byte, leaving the start marker, length,
        // index, checksum and end marker unmasked.
        for(int i=3;i<data.length-2;i++){
            data[i] ^= secret[randomKey];
        }
        // Each byte is then XORed with key at the same position, so key must hold at least
        // data.length entries; the caller's array is changed in place and returned.
        for(int i=0;i<data.length;i++){
            data[i] ^= key[i];
        }

        System.out.println("加密数据："+bytesToHexString(data));
        return data;
    }

    public static String decode(String encrypted) {

        // Two hex digits make one byte; an odd trailing character is dropped by the integer
        // division.
        byte[] data = new byte[encrypted.length()/2];
        for (int i = 0; i < encrypted.length()/2; i++) {
            data[i] = (byte)Integer.parseInt(encrypted.substring(i*2,i*2+2),16);
        }
        // Undoing the key layer limits input to 16 bytes, since key has 16 entries.
        for (int i = 0; i < data.length; i++) {
            data[i] ^= key[i];
        }
        // Reads byte 2 as an unsigned 0-255 value through its hex form, which is the index that
        // encrypt stored.
        int indexNum = Integer.parseInt(bytesToHexString((new byte[]{data[2]})), 16);
        // Only bytes 3 and 4 are unmasked; the rest of the returned hex keeps its secret-table
        // layer.
        for (int j = 3; j < 5; j++) {
            data[j] ^= secret[indexNum];
        }

        return bytesToHexString(data);
    }

    /**
     * 将字节数组转换为16进制字符串
     */
    public static String bytesToHexString(byte[] src){
        StringBuilder stringBuilder = new StringBuilder("");
        // Null or empty input returns null rather than an empty string.
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Pads single-digit values, so 0x0a gives "0a" and every byte takes two characters.
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    // 占位数据，需替换为实际的256字节异或表
    private static byte[] secret = new byte[256];
    // 占位数据，需替换为实际的16字节密钥
    private static byte[] key = new byte[16];
}
