/*
 * Builds bootloader command packets and hands each one to
 * BluetoothLeService.writeOTABootLoaderCommand with the OTA characteristic given at construction.
 * Each command method assembles its payload and wraps it through buildPacket, which adds the start
 * byte, the command, a little-endian length, the checksum and the end byte. The checksum type
 * arrives as the hex text read from the firmware header, such as "00" or "01", and is parsed again
 * for every packet.
 */
package com.example.hp.xinmimagicmed.otafirmwareupdate;

import android.bluetooth.BluetoothGattCharacteristic;

import com.example.hp.xinmimagicmed.Service.BluetoothLeService;

/**
 * 组装bootloader命令包并写入OTA特性：
 * 01 | 命令 | 长度(低,高) | 数据 | 校验(低,高) | 17
 */
public class OTAFirmwareWrite {
    private static final int PACKET_START = 0x01;
    private static final int PACKET_END = 0x17;

    private static final int COMMAND_VERIFY_CHECKSUM = 0x31;
    private static final int COMMAND_GET_FLASH_SIZE = 0x32;
    private static final int COMMAND_SEND_DATA = 0x37;
    private static final int COMMAND_ENTER_BOOTLOADER = 0x38;
    private static final int COMMAND_PROGRAM_ROW = 0x39;
    private static final int COMMAND_VERIFY_ROW = 0x3A;
    private static final int COMMAND_EXIT_BOOTLOADER = 0x3B;

    private BluetoothGattCharacteristic mOTACharacteristic;

    public OTAFirmwareWrite(BluetoothGattCharacteristic otaCharacteristic) {
        mOTACharacteristic = otaCharacteristic;
    }

    public void OTAEnterBootLoaderCmd(String checkSumType) {
        BluetoothLeService.writeOTABootLoaderCommand(mOTACharacteristic,
                buildPacket(COMMAND_ENTER_BOOTLOADER, new byte[0], checkSumType));
    }

    public void OTAGetFlashSizeCmd(byte[] data, String checkSumType, int dataLength) {
        // Only the first dataLength bytes are sent; a dataLength above data.length throws
        // ArrayIndexOutOfBoundsException.
        byte[] payload = new byte[dataLength];
        System.arraycopy(data, 0, payload, 0, dataLength);
        BluetoothLeService.writeOTABootLoaderCommand(mOTACharacteristic,
                buildPacket(COMMAND_GET_FLASH_SIZE, payload, checkSumType));
    }

    public void OTAProgramRowSendDataCmd(byte[] data, String checkSumType) {
        BluetoothLeService.writeOTABootLoaderCommand(mOTACharacteristic,
                buildPacket(COMMAND_SEND_DATA, data, checkSumType));
    }

    /**
     * rowMSB、rowLSB按OTAFlashRowModel.mRowNo的顺序传入，依次发送
     */
    public void OTAProgramRowCmd(long rowMSB, long rowLSB, int arrayID, byte[] data, String checkSumType) {
        byte[] payload = new byte[3 + data.length];
        payload[0] = (byte) arrayID;
        // The (byte) casts keep the low 8 bits of each long, so a value above 255 is cut down to
        // that byte.
        payload[1] = (byte) rowMSB;
        payload[2] = (byte) rowLSB;
        System.arraycopy(data, 0, payload, 3, data.length);
        BluetoothLeService.writeOTABootLoaderCommand(mOTACharacteristic,
                buildPacket(COMMAND_PROGRAM_ROW, payload, checkSumType));
    }

    public void OTAVerifyRowCmd(long rowMSB, long rowLSB, OTAFlashRowModel model, String checkSumType) {
        // The same three-byte header as the program-row payload, with no row data after it.
        byte[] payload = new byte[]{(byte) model.mArrayId, (byte) rowMSB, (byte) rowLSB};
        BluetoothLeService.writeOTABootLoaderCommand(mOTACharacteristic,
                buildPacket(COMMAND_VERIFY_ROW, payload, checkSumType));
    }

    public void OTAVerifyCheckSumCmd(String checkSumType) {
        BluetoothLeService.writeOTABootLoaderCommand(mOTACharacteristic,
                buildPacket(COMMAND_VERIFY_CHECKSUM, new byte[0], checkSumType));
    }

    public void OTAExitBootloaderCmd(String checkSumType) {
        BluetoothLeService.writeOTABootLoaderCommand(mOTACharacteristic,
                buildPacket(COMMAND_EXIT_BOOTLOADER, new byte[0], checkSumType), true);
    }

    private byte[] buildPacket(int command, byte[] data, String checkSumType) {
        // Seven framing bytes surround the data: start, command, two length bytes, two checksum
        // bytes and end.
        byte[] packet = new byte[data.length + 7];
        int i = 0;
        packet[i++] = (byte) PACKET_START;
        packet[i++] = (byte) command;
        // The length goes low byte first, so 259 data bytes give 0x03 then 0x01.
        packet[i++] = (byte) data.length;
        packet[i++] = (byte) (data.length >> 8);
        System.arraycopy(data, 0, packet, i, data.length);
        i += data.length;
        // The checksum covers the first i bytes, from the start byte through the data; any type
        // other than 1 falls to the byte sum, and non-hex text throws NumberFormatException.
        int checksum = BootLoaderUtils.calculateCheckSum2(Integer.parseInt(checkSumType, 16), i, packet);
        // For example, enter-bootloader with type "00" sums 01 38 00 00 to 0x39, giving checksum
        // 0xFFC7 and the packet 01 38 00 00 C7 FF 17.
        packet[i++] = (byte) checksum;
        packet[i++] = (byte) (checksum >> 8);
        packet[i] = (byte) PACKET_END;
        return packet;
    }
}
