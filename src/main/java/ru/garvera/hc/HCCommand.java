/*
 * Builds and parses the fixed binary packets exchanged with the controller. Each outgoing packet
 * is a zero-filled 256-byte array whose header holds little-endian 16-bit fields: bytes 0–1 are
 * the command code, bytes 2–3 a first argument and bytes 4–5 a second one, or bytes 4–7 a 32-bit
 * picture size. Replies are read through the same layout, with bytes 2–3 taken as the payload
 * offset and bytes 4–5 as its length. The text getters then cut that slice out as UTF-8.
 */
package ru.garvera.hc;

import android.util.Log;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class HCCommand {
    static final String TAG = "HCCommand";
    public final int COMMAND_LOGIN_PASSWD   = 1;
    public final int COMMAND_ROOM_NAME      = 2;
    public final int COMMAND_SEND_PICTURE   = 3;
    public final int COMMAND_GET_PICTURE    = 4;
    public final int COMMAND_GET_DEVICES    = 5;
    public final int COMMAND_SWITCH_DEVICE  = 6;
    public final int COMMAND_GET_SCENARIOS  = 7;
    public final int COMMAND_RUN_SCENARIOS  = 8;
    public final int COMMAND_READ_CHECK_TABLE = 9;

    /**
     * Login text starts at this byte, past the header area, and the same value is written into the
     * first header field.
     */
    public final int OFFSET_FROM_HEADER  = 128;
    public final int PACKET_SHOT_SIZE    = 256;
    public final int LOGIN_PASSWD_ENABLE = 1;

    public byte[] getRunScenarioPacket(int id_scenario) {
        byte[] outputBuffer = new byte[PACKET_SHOT_SIZE];
        setCommandToPacket(outputBuffer,COMMAND_RUN_SCENARIOS);
        setFirstToPacket(outputBuffer,id_scenario);
        return outputBuffer;
    }

    /**
     * Example: getSwitchPacket(300, 2) gives bytes 0–5 as 6, 0, 0x2C, 0x01, 2, 0, because 300 is
     * 0x012C and is stored low byte first.
     */
    public byte[] getSwitchPacket(int dev_addr, int id_att) {
        byte[] outputBuffer = new byte[PACKET_SHOT_SIZE];
        setCommandToPacket(outputBuffer,COMMAND_SWITCH_DEVICE);
        setFirstToPacket(outputBuffer,dev_addr);
        setSecondToPacket(outputBuffer,id_att);
        return outputBuffer;
    }

    public byte[] getRoomsPacket() {
        byte[] outputBuffer = new byte[PACKET_SHOT_SIZE];
        setCommandToPacket(outputBuffer,COMMAND_ROOM_NAME);
        return outputBuffer;
    }

    public byte[] getDevicesPacket() {
        byte[] outputBuffer = new byte[PACKET_SHOT_SIZE];
        setCommandToPacket(outputBuffer,COMMAND_GET_DEVICES);
        return outputBuffer;
    }

    public byte[] getScenariosPacket() {
        byte[] outputBuffer = new byte[PACKET_SHOT_SIZE];
        setCommandToPacket(outputBuffer,COMMAND_GET_SCENARIOS);
        return outputBuffer;
    }

    public byte[] getReadCheckTablesPacket() {
        byte[] outputBuffer = new byte[PACKET_SHOT_SIZE];
        setCommandToPacket(outputBuffer,COMMAND_READ_CHECK_TABLE);
        return outputBuffer;
    }

    /**
     * Copies len bytes starting at offset out of the reply; offset plus len must not exceed
     * buffer.length or System.arraycopy throws. getChecks, getDevices and getScenarios work the
     * same way on their own replies.
     */
    public String getRooms(byte[] buffer) {
        String result;
        int offset = getOffset(buffer);
        int len = getLength(buffer);
        Log.d(TAG,"offset="+offset+" len="+len);
        byte[] roomsBuffer = new byte[len];
        System.arraycopy(buffer,offset,roomsBuffer,0,len);
        result = new String(roomsBuffer, StandardCharsets.UTF_8);
        return result;
    }

    public String getChecks(byte[] buffer) {
        String result;
        int offset = getOffset(buffer);
        int len = getLength(buffer);
        Log.d(TAG,"offset="+offset+" len="+len);
        byte[] devicesBuffer = new byte[len];
        System.arraycopy(buffer,offset,devicesBuffer,0,len);
        result = new String(devicesBuffer,StandardCharsets.UTF_8);
        return result;
    }

    public String getDevices(byte[] buffer) {
        String result;
        int offset = getOffset(buffer);
        int len = getLength(buffer);
        Log.d(TAG,"offset="+offset+" len="+len);
        byte[] devicesBuffer = new byte[len];
        System.arraycopy(buffer,offset,devicesBuffer,0,len);
        result = new String(devicesBuffer,StandardCharsets.UTF_8);
        return result;
    }

    public String getScenarios(byte[] buffer) {
        String result;
        int offset = getOffset(buffer);
        int len = getLength(buffer);
        Log.d(TAG,"offset="+offset+" len="+len);
        byte[] devicesBuffer = new byte[len];
        System.arraycopy(buffer,offset,devicesBuffer,0,len);
        result = new String(devicesBuffer,StandardCharsets.UTF_8);
        return result;
    }

    /**
     * The login goes in as a zero-terminated string at byte 128 and the password right after it,
     * with the password's start stored in bytes 4–5. Example: login "abc" fills bytes 128–130,
     * byte 131 is 0, the password starts at 132 and 132 goes into the second field. When login or
     * passwd is null only the command and the 128 offset are set. Both strings are encoded with
     * the platform default charset.
     */
    public byte[] getLoginPacket(String login, String passwd) {
        int len_login=0;
        int len_passwd=0;

        byte[] outputBuffer = new byte[PACKET_SHOT_SIZE];
        setCommandToPacket(outputBuffer,COMMAND_LOGIN_PASSWD);
        if (LOGIN_PASSWD_ENABLE == 1) {
            setFirstToPacket(outputBuffer, OFFSET_FROM_HEADER);
            int offset = OFFSET_FROM_HEADER;
            if(login != null && passwd != null) {
                byte[] login_bytes = login.getBytes(Charset.defaultCharset());
                byte[] passwd_bytes = passwd.getBytes(Charset.defaultCharset());
                // длины в байтах кодировки, не больше места в пакете (логин, пароль и два нуля)
                len_login = Math.min(login_bytes.length, PACKET_SHOT_SIZE - offset - 2);
                // Example of the caps: a 200-byte login is cut to 126 bytes (256 − 128 − 2),
                // filling bytes 128–253 with its zero at 254. The password then gets 256 − 255 − 1
                // = 0 bytes and only its zero at byte 255.
                System.arraycopy(login_bytes, 0, outputBuffer, offset, len_login);
                outputBuffer[offset + len_login] = 0x00;
                offset += len_login + 1;
                len_passwd = Math.min(passwd_bytes.length, PACKET_SHOT_SIZE - offset - 1);
                setSecondToPacket(outputBuffer, offset);
                System.arraycopy(passwd_bytes, 0, outputBuffer, offset, len_passwd);
                outputBuffer[offset + len_passwd] = 0x00;
            }
        }
        return outputBuffer;
    }

    public byte[] getPicturePacket(int pic_id, int len_pic) {
        byte[] outputBuffer = new byte[PACKET_SHOT_SIZE];
        setCommandToPacket(outputBuffer,COMMAND_SEND_PICTURE);
        setFirstToPacket(outputBuffer,pic_id);
        setPicSizeToPacket(outputBuffer,len_pic);
        return outputBuffer;
    }

    public byte[] getPacketForGetPicture(int pic_id) {
        byte[] outputBuffer = new byte[PACKET_SHOT_SIZE];
        setCommandToPacket(outputBuffer,COMMAND_GET_PICTURE);
        setFirstToPacket(outputBuffer,pic_id);
        return outputBuffer;
    }

    // получение из заголовка команды
    public int getCommand(byte[] buffer) {
        // The mask on each byte undoes Java's sign extension: byte 0xC8 reads as −56, and −56 &
        // 0xFF gives 200. The shifted high byte is likewise masked to bits 8–15. Example: bytes
        // 0x10, 0x02 give 16 + 512 = 528. getOffset and getLength decode bytes 2–3 and 4–5 the
        // same way.
        int i = 0;
        i += (0x000000ff & buffer[0]);
        i += (0x0000ff00 & (buffer[1] << 8));
        return i;
    }

    // получение из заголовка смещения
    public int getOffset(byte[] buffer) {
        int i = 0;
        i += (0x000000ff & buffer[2]);
        i += (0x0000ff00 & (buffer[3] << 8));
        return i;
    }

    // получение из заголовка длины
    public int getLength(byte[] buffer) {
        int i = 0;
        i += (0x000000ff & buffer[4]);
        i += (0x0000ff00 & (buffer[5] << 8));
        return i;
    }


    // Добавление команды для блока // первый байт младший от команды
    private void setCommandToPacket(byte[] buffer, int command){
        // Stores the low byte first and drops anything above 16 bits, so 0x10005 would be written
        // as 5. setFirstToPacket and setSecondToPacket use the same scheme on bytes 2–3 and 4–5.
        buffer[0] = (byte) (command & 0x000000ff);
        buffer[1] = (byte) ((command >> 8) & 0x000000ff);
    }
    private void setFirstToPacket(byte[] buffer, int first){
        buffer[2] = (byte) (first & 0x000000ff);
        buffer[3] = (byte) ((first >> 8) & 0x000000ff);
    }
    private void setSecondToPacket(byte[] buffer, int second){
        buffer[4] = (byte) (second & 0x000000ff);
        buffer[5] = (byte) ((second >> 8) & 0x000000ff);
    }
    private void setPicSizeToPacket(byte[] buffer, int len_pic_size){
        // Bytes 4–5 overlap the second field, so a picture size overwrites any second argument in
        // the same packet.
        buffer[4] = (byte) (len_pic_size & 0x000000ff);
        buffer[5] = (byte) ((len_pic_size >> 8) & 0x000000ff);
        buffer[6] = (byte) ((len_pic_size >> 16) & 0x000000ff);
        buffer[7] = (byte) ((len_pic_size >> 24) & 0x000000ff);
    }

    public int getPicLength(byte[] buffer) {
        // Reads bytes 4–7 as a little-endian 32-bit value, so byte 7 at 0x80 or above gives a
        // negative result. Example: bytes 0x88, 0x13, 0, 0 give 5000.
        int i = 0;
        i += (0x000000ff & buffer[4]);
        i += ((0x0000ff00 & (buffer[5] << 8)));
        i += ((0x00ff0000 & (buffer[6] << 16)));
        i += ((0xff000000 & (buffer[7] << 24)));
        return i;
    }
}
