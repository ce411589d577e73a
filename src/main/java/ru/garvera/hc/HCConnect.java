/*
 * Talks to the controller over TCP with one short connection per request. send, getPicture and
 * sendPicture each start a new thread. That thread opens a socket to IP:PORT, wraps its streams,
 * writes a request, reads the reply, passes the received bytes to the subclass through update,
 * then closes the socket. The socket and both streams are instance fields set by openSocket and
 * openStream and cleared by closeSocket, so each thread relies on that order of calls. update is
 * always invoked on a worker thread, never on the caller's.
 */
package ru.garvera.hc;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

public abstract class HCConnect {
    static final String TAG = "HCConnect";
    final int PORT = 8889;
    // Адрес контроллера: HCHandler ставит сюда адрес из IPBase
    static String IP = "192.168.100.255";
    static final boolean ONLY_DEMO = true;
    /**
     * Null while no connection is open; openSocket leaves it null on failure, and the request
     * threads check for that before going on.
     */
    private Socket mSocket;
    private InputStream mInput;
    private OutputStream mOutput;
    private Context mContext;

    public void getPicture(final int id) {
        Log.d(TAG,"Запрос на картинку id=" + id);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    openSocket();
                    if (mSocket != null) {
                        Log.i(TAG, "Соединение установлено");
                        openStream();
                        try {
                            HCCommand hcCommand = new HCCommand();
                            byte[] buf = hcCommand.getPacketForGetPicture(id);
                            Log.i(TAG, "getPicture id="+id);
                            mOutput.write(buf, 0, buf.length);
                            byte[] inputBuffer = new byte[1024];
                            int len_packet = mInput.read(inputBuffer);
                            mOutput.flush();
                            Log.i(TAG, "recieve lengthPacket=" + len_packet);
                            // The picture size is decoded from bytes 4–7 of the first reply by
                            // getPicLength.
                            int pic_len = hcCommand.getPicLength(inputBuffer);
                            Log.i(TAG, "recieve pic_len=" + pic_len);
                            byte[] picBuffer = null;
                            // With a size of zero or less nothing more is read and update is not
                            // called.
                            if(pic_len > 0){
                                ByteArrayOutputStream picStream = new ByteArrayOutputStream();
                                byte[] packetBuffer = new byte[3000];
                                int i=0;
                                // Reads chunks of up to 3000 bytes until pic_len bytes are
                                // collected, and copy_len drops any bytes past the picture.
                                // Example: for pic_len 5000 a first read of 3000 leaves 2000, so a
                                // second read returning 2500 keeps only 2000. If the server ends
                                // the stream early the loop stops, and the shorter array still
                                // goes to update.
                                while(pic_len > i) {
                                    len_packet = mInput.read(packetBuffer);
                                    if (len_packet < 0)
                                        break;
                                    Log.i(TAG, "read len_packet=" + len_packet+" offset="+i+" "+packetBuffer[0]+packetBuffer[1]+packetBuffer[2]+packetBuffer[3]);
                                    int copy_len = Math.min(len_packet, pic_len - i);
                                    picStream.write(packetBuffer, 0, copy_len);
                                    i += copy_len;
                                }
                                Log.i(TAG, "all size="+i);
                                picBuffer = picStream.toByteArray();
                                update(picBuffer);
                            }
                        } catch (IOException e) {
                            Log.e(TAG, e.getMessage());
                        }
                        closeSocket();
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                    Log.d(TAG, "Нет ответа от сервера");
                    closeSocket();
                }
            }
        }).start();
    }

    public void sendPicture(final int id, final byte[] bs) {
        // bs.length is read here on the calling thread, so a null bs throws before any thread is
        // started.
        Log.d(TAG, "Отправляем картинку id=" + id + " size=" + bs.length);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    openSocket();
                    if (mSocket != null) {
                        Log.i(TAG, "Соединение установлено");
                        openStream();
                        try {
                            HCCommand hcCommand = new HCCommand();
                            // The header carries the picture size in bytes 4–7, and the raw
                            // picture bytes follow it directly on the same stream.
                            byte[] buf = hcCommand.getPicturePacket(id,bs.length);
                            mOutput.write(buf, 0, buf.length);
                            Log.i(TAG, "str pic size=" + bs.length);
                            mOutput.write(bs, 0, bs.length);
                            mOutput.flush();
                            byte[] inputBuffer = new byte[1024];
                            int len_packet = mInput.read(inputBuffer);
                            Log.i(TAG, "recieve lengthPacket=" + len_packet);
                            // The whole 1024-byte buffer is passed on whatever the count read;
                            // bytes past len_packet stay zero.
                            update(inputBuffer);
                        } catch (IOException e) {
                            Log.e(TAG, e.getMessage());
                        }
                        closeSocket();
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                    Log.d(TAG, "Нет ответа от сервера");
                    closeSocket();
                }
            }
        }).start();
    }

    public void send(final byte[] str) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    openSocket();
                    if (mSocket != null) {
                        Log.i(TAG, "Соединение установлено");
                        openStream();
                        try {
                            HCCommand hcCommand = new HCCommand();
                            Log.i(TAG, "str lengthPacket=" + str.length);
                            mOutput.write(str, 0, str.length);
                            mOutput.flush();
                            byte[] packetBuffer = new byte[3000];
                            int len_packet = mInput.read(packetBuffer);
                            // поток закрыт сервером до ответа
                            if (len_packet < 0)
                                throw new IOException("Соединение закрыто сервером");
                            // The reply header gives where the payload starts and how long it is,
                            // so offset plus len is the full reply size.
                            int offset = hcCommand.getOffset(packetBuffer);
                            int len = hcCommand.getLength(packetBuffer);
                            Log.i(TAG, "recieve lengthPacket=" + len_packet+"\ncommand="+hcCommand.getCommand(packetBuffer)+"\noffset="+offset+"\nlength="+len);
                            int all_len = offset + len;
                            // When the first read already holds the whole reply, the 3000-byte
                            // buffer itself is handed over, trailing bytes included.
                            if(all_len <= len_packet){
                                update(packetBuffer);
                            }else{
                                // Otherwise the reply is assembled in an array of exactly all_len
                                // bytes. Example: offset 128 and len 5000 give all_len 5128. After
                                // a first read of 3000 bytes the loop waits for 2128 more, and
                                // update runs once when i reaches 5128.
                                final byte[] buffer = new byte[all_len];
                                System.arraycopy(packetBuffer, 0, buffer, 0, len_packet);
                                Log.i(TAG, "wait packet len="+(all_len-len_packet));
                                int i = len_packet;
                                // If the server closes the stream before all_len bytes have
                                // arrived, the loop stops and update is never called for this
                                // reply.
                                while(i < all_len) {
                                    len_packet = mInput.read(packetBuffer);
                                    // поток закрыт сервером до получения всего пакета
                                    if (len_packet < 0)
                                        break;
                                    int copy_len = Math.min(len_packet, all_len - i);
                                    System.arraycopy(packetBuffer, 0, buffer, i, copy_len);
                                    i += copy_len;
                                    Log.i(TAG, "получен пакет len="+i);
                                    if(all_len <= i){
                                        update(buffer);
                                    }
                                }
                            }
                        } catch (IOException e) {
                            Log.e(TAG, e.getMessage());
                        }
                        closeSocket();
                    }
                } catch (Exception e) {
                    // The outer catch also takes runtime errors, such as a null mOutput when
                    // openStream could not create the streams, and still closes the socket.
                    Log.e(TAG, e.getMessage());
                    Log.d(TAG, "Нет ответа от сервера");
                    closeSocket();
                }
            }
        }).start();
    }

    public HCConnect() {
    }

    protected abstract void update(byte[] bs);

    /**
     * Wraps the socket's streams. Without a socket it only logs, and on an IOException the stream
     * fields keep their previous values.
     */
    public void openStream() {
        if(mSocket == null) {
            Log.d(TAG,"Соединение не создано!");
        }
        else{
            Log.d(TAG,"Соединение успешно создано!");
            try {
                mInput = new DataInputStream(mSocket.getInputStream());
                mOutput = new DataOutputStream(mSocket.getOutputStream());
            } catch (UnknownHostException e) {
                Log.e(TAG,e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works synchronously on the caller's thread over streams already opened by openSocket and
     * openStream. An empty string is sent as a single zero byte; any other string is encoded with
     * the platform default charset. Up to 1024 reply bytes are read, copied to an array of exactly
     * that length and only logged as UTF-8 text.
     */
    public void sendPacket(String str) {
        byte[] packet;
        try {
            Log.i(TAG, "str lengthPacket=" + str.length());
            if(str.length() == 0)
                packet = new byte[1];
            else
                packet = str.getBytes();
            Log.i(TAG, "send lengthPacket=" + packet.length);
            Log.i(TAG, "Packet=" + str);

            mOutput.write(packet, 0, packet.length);
            mOutput.flush();

            byte[] inputBuffer = new byte[1024];
            int len = mInput.read(inputBuffer);
            if (len < 0)
                throw new IOException("Соединение закрыто сервером");
            Log.i(TAG, "recieve lengthPacket=" + len);
            byte[] packMessage = new byte[len];
            for(int i=0; i < len; i++)
                packMessage[i] = inputBuffer[i];
            Log.i(TAG, "Packet=" + new String(packMessage, StandardCharsets.UTF_8));

        } catch (IOException e) {
            Log.e(TAG,e.getMessage());
        }
    }

    // Открываем сокет
    public void openSocket(){
        try {
            // The Socket constructor connects at once and blocks until it succeeds or fails, so
            // the log line after it appears only on success. On any failure mSocket is set to
            // null.
            mSocket = new Socket(IP, PORT);
            Log.d(TAG,"Делаем попытку соединиться ip="+ IP+" port="+ PORT);
        } catch (UnknownHostException e) {
            Log.e(TAG,e.getMessage());
            mSocket = null;
        } catch (IOException e) {
            Log.e(TAG,e.getMessage());
            mSocket = null;
        }
    }

    /**
     * Closes each stream in its own try, so a failure on the first still lets the second be
     * closed.
     */
    private void Disconnect() throws IOException {
        try {
            mInput.close();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        try {
            mOutput.close();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void closeSocket() {
        // Only a connected socket is closed and cleared; otherwise all three fields are left as
        // they are.
        if(mSocket != null && mSocket.isConnected()) {
            try {
                Disconnect();
                mSocket.close();
            } catch (IOException e) {
                Log.e(TAG,e.getMessage());
            }
            mSocket = null;
        }
    }
}
