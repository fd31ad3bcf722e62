/*
 * Decodes one packet of sensor samples into integers and provides a fixed-point FIR filter. A
 * packet carries four groups, ECG and three acceleration axes, each made of a two-byte starting
 * value at bytes 2k and 2k+1 and 29 single-byte differences at a group-specific offset, giving 30
 * samples per group. Both dataParser overloads rebuild the samples as running sums; one returns a
 * new list, the other appends to the caller's list. BandpassFilter keeps its 142-sample history in
 * a static array shared by every call, so each output depends on all earlier calls and their
 * order.
 */
package com.example.hp.xinmimagicmed.Common;

import java.util.ArrayList;

/**
 * 数据解析
 *      ECG数据解析
 *      Acc数据解析
 */

public class ECGDataParser
{
    private static  final String TAG = ECGDataParser.class.getSimpleName();

    /**
     * These group numbers are passed as first_index; group k also selects header bytes 2k and
     * 2k+1, which hold its first sample.
     */
    public static final int ECG_DATA_INDEX = 0;     //第0组是心电数据 0-2
    public static final int ACCX_DATA_INDEX = 1;    //第1组是Acc_x数据 2-4
    public static final int ACCY_DATA_INDEX = 2;    //第2组是Acc_y数据 4-6
    public static final int ACCZ_DATA_INDEX = 3;    //第3组是Acc_z数据 6-8

    //每组数据起始数据
    private static  final int ECG_DATA_START_INDEX = 8;
    /**
     * The difference bytes of the groups lie back to back: ECG 8–36, Acc_x 37–65, Acc_y 66–94,
     * Acc_z 95–123, so a packet needs at least 124 bytes.
     */
    private static  final int ACCX_DATA_START_INDEX = 37;
    private static  final int ACCY_DATA_START_INDEX = 66;
    private static  final int ACCZ_DATA_START_INDEX = 95;

    //FIR滤波系数
    static int coeff[] = new int[]{115, -47, 43, 148, 232, 250, 183, 66, -27, -33, 46, 141, 172,
                                      112, 14, -32, 16, 116, 173, 126, 5, -87, -67, 46, 147, 130, -9,
                                      -160, -194, -82, 71, 110, -25, -239, -353, -268, -65, 59, -39,
                                      -306, -525, -507, -265, -27, -39, -334, -685, -785, -534, -152,
                                      -7, -285, -794, -1096, -894, -330, 89, -80, -789, -1460, -1446,
                                      -629, 356, 560, -468, -2114, -2940, -1648, 1867, 6201, 9173};

    /**
     * Delay line for BandpassFilter, with index 141 the newest input and index 0 the oldest; it
     * starts all zero, so the first 141 outputs include zeros in place of history.
     */
    private static int FilterArray[] = new int[142];

    /**
     * 解析并拼接数据
     */
    public static ArrayList<Integer> dataParser(int first_index, ArrayList<Byte> SrcData)
    {
        ArrayList<Integer> r_data = new ArrayList<>();

        int data_start_index = -1;

        byte t_buffer[] = new byte[4];

        // A first_index other than 0–3 leaves data_start_index at -1, and reading SrcData then
        // throws IndexOutOfBoundsException.
        switch (first_index)
        {
            case ECG_DATA_INDEX:
                data_start_index = ECG_DATA_START_INDEX;
                break;
            case ACCX_DATA_INDEX:
                data_start_index = ACCX_DATA_START_INDEX;
                break;
            case ACCY_DATA_INDEX:
                data_start_index = ACCY_DATA_START_INDEX;
                break;
            case ACCZ_DATA_INDEX:
                data_start_index = ACCZ_DATA_START_INDEX;
                break;
        }
        //处理每组数据的第一个数据
        //每组的第一个数据为short，其余为与上一个采样点的差值
        t_buffer[1] = SrcData.get(first_index * 2);
        t_buffer[0] = SrcData.get(first_index * 2 + 1);
        int parse_data = DataConvert.BytestoShort(t_buffer);
        r_data.add(parse_data);
        //处理剩下的29个数据
        for(int i = 0; i < 29; i++)
        {
            // Each Byte unboxes sign-extended, so one step moves the value by -128 to 127; for
            // example, a first value of 100 with differences 3 and -2 yields 100, 103, 101.
            int diff = SrcData.get(data_start_index + i);
            parse_data += diff;
            //当前采样点与上一个采样点之差,十进制
            r_data.add(parse_data);
        }

        return r_data;
    }

    /**
     * 滤波
     */
    public static int BandpassFilter(int data)
    {
        int i;
        long temp = 0;
        // Shifts the history one place toward index 0, dropping the oldest input, so FilterArray
        // always holds the last 142 inputs.
        for(i = 0; i < 141; i++)
        {
            FilterArray[i] = FilterArray[i + 1];
        }
        FilterArray[141] = data;

        // The taps are symmetric: each of the 71 coefficients multiplies the sum of two samples
        // mirrored about the middle (i and 141-i), covering all 142 taps with half the
        // multiplications; the sum is kept in a long so it is not limited to int range.
        for(i = 0; i < 71; i++)
        {
            temp += ((long)FilterArray[i] + FilterArray[141 - i]) * coeff[i];
        }

        // Dividing by 32768 (2^15) scales the fixed-point sum back down; integer division
        // truncates toward zero.
        return (int)(temp / 32768);
    }

    public static void dataParser(int first_index, ArrayList<Byte> SrcData, ArrayList<Integer> DesData)
    {
        int data_start_index = -1;

        byte t_buffer[] = new byte[4];

        // ecg_data starts false and is not changed in this method, so each sample is appended as
        // decoded and BandpassFilter is not called here.
        boolean ecg_data = false;

        switch (first_index)
        {
            case ECG_DATA_INDEX:
                data_start_index = ECG_DATA_START_INDEX;
                break;
            case ACCX_DATA_INDEX:
                data_start_index = ACCX_DATA_START_INDEX;
                break;
            case ACCY_DATA_INDEX:
                data_start_index = ACCY_DATA_START_INDEX;
                break;
            case ACCZ_DATA_INDEX:
                data_start_index = ACCZ_DATA_START_INDEX;
                break;
        }
        //处理每组数据的第一个数据
        //每组的第一个数据为short，其余为与上一个采样点的差值
        t_buffer[1] = SrcData.get(first_index * 2);
        t_buffer[0] = SrcData.get(first_index * 2 + 1);
        int parse_data = DataConvert.BytestoShort(t_buffer);
        if (ecg_data)
        {
            DesData.add(BandpassFilter(parse_data));
        }
        else
        {
            DesData.add(parse_data);
        }
        //处理剩下的29个数据
        for(int i = 0; i < 29; i++)
        {
            // Same running sum as the list-returning overload; results are appended after whatever
            // DesData already holds.
            int diff = SrcData.get(data_start_index + i);
            parse_data += diff;
            //当前采样点与上一个采样点之差,十进制
            if (ecg_data)
            {
                DesData.add(BandpassFilter(parse_data));
            }
            else
            {
                DesData.add(parse_data);
            }
        }
    }
}
