/*
 * Callback contract that hands one ECGBlock at a time to whichever class implements setBlueData.
 */
package com.example.hp.xinmimagicmed.Interface;

import com.example.hp.xinmimagicmed.Bean.ECGBlock;

public interface BlueInterface {
    public  void setBlueData(ECGBlock block);
}
