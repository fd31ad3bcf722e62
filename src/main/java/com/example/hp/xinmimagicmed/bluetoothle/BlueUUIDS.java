/*
 * Constants for the GATT services and characteristics the app looks up on the device.
 */
package com.example.hp.xinmimagicmed.bluetoothle;

import java.util.UUID;

/**
 * 心电设备的蓝牙服务与特性UUID
 */
public class BlueUUIDS {

    /*心电数据服务：数据通知特性与命令特性*/
    public static final UUID BLUE_SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID BLUE_CHARACTERISTIC_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID BLUE_CMD_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");

    /*设备信息服务：固件版本*/
    public static final UUID DEVICE_INFORMATION_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    /**
     * Device Information 0x180A with Firmware Revision 0x2A26, and below them Battery 0x180F with
     * Battery Level 0x2A19, are standard Bluetooth SIG 16-bit numbers expanded onto the Bluetooth
     * base UUID.
     */
    public static final UUID FIRMWARE_REVISION_UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");

    /*电池服务*/
    public static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    /*Bootloader OTA 升级服务*/
    public static final UUID UUID_OTA_UPDATE_SERVICE = UUID.fromString("00060000-f8ce-11e4-abf4-0002a5d5c51b");
    public static final UUID UUID_OTA_UPDATE_CHARACTERISTIC = UUID.fromString("00060001-f8ce-11e4-abf4-0002a5d5c51b");
}
