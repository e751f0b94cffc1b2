/*
 * Parses byte packets from a wristband into models for daily totals, sleep, blood-pressure history
 * and HRV. The daily, blood-pressure and HRV results are returned directly. Sleep is built on an
 * io thread and delivered on the main thread through wristInterface, so setWristInterface must be
 * called first on the same instance. getInstance returns a fresh object on each call, so date_get,
 * bloodDate and the interface belong to that instance only. Parsing blood records sets bloodDate
 * as a side effect, and the last record parsed decides it.
 */
package com.brivoro.data.utils;

import android.annotation.SuppressLint;
import android.util.Log;

import com.huichenghe.bleControl.Utils.FormatUtils;
import com.brivoro.data.interfaces.WristInterface;
import com.brivoro.data.model.BleBloodDetailModel;
import com.brivoro.data.model.BleBloodModel;
import com.brivoro.data.model.BleDayAllDateModel;
import com.brivoro.data.model.BleHRVDetailModel;
import com.brivoro.data.model.BleHRVModel;
import com.brivoro.data.model.BleSleepDetailModel;
import com.brivoro.data.model.BleSleepModel;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class BleDayDateDealUtils {

    public WristInterface wristInterface;
    private String date_get = "";
    private String bloodDate = "";
    /**
     * Not a singleton: every call gives a new object with empty state.
     */
    public static BleDayDateDealUtils getInstance() {
        return new BleDayDateDealUtils();
    }

    /**
     * 得到步数
     */
    //手环主动发送的总步数
    public BleDayAllDateModel getValue(byte[] value) {
        Log.e("MainActivityDayValue",FormatUtils.bytesToHexString(value));
        // Bytes 0, 1 and 2 hold day, month and year-minus-2000.
        String updateTime =  DateUtil.formatTheDate(value[2]+2000,value[1],value[0]);
        //步数
        int steps = FormatUtils.byte2Int(value,4);
        //热量
        int calories = FormatUtils.byte2Int(value,8);
        //距离
        int runs = FormatUtils.byte2Int(value,12);
        int miles = FormatUtils.byte2Int(value,16);
            BleDayAllDateModel bleDayDataDetailModel = new BleDayAllDateModel();
            bleDayDataDetailModel.setDate(updateTime);
            bleDayDataDetailModel.setSteps(steps);
            bleDayDataDetailModel.setMeters(runs);
            bleDayDataDetailModel.setCostCal(calories);

            //深睡分钟
            int deepSleep = FormatUtils.byte2Int(value,20);
            //浅睡分钟
           int lowSleep = FormatUtils.byte2Int(value,24);
            //清醒分钟
            int awakeSleep = FormatUtils.byte2Int(value,28);
        String s = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The model is returned only when its date string equals today's date as yyyy-MM-dd;
        // packets for any other day yield null, so callers must check.
        if (bleDayDataDetailModel.getDate().equals(s)){
            return bleDayDataDetailModel;
        }
       else{
           return null;
       }


    }


    /**
     * 得到睡眠信息包
     */
    public void getSleepValue(byte[] value) {
        // Masking with 0xff reads each byte as unsigned 0..255.
        int date = value[0]&0xff;
        int month = value[1] & 0xff;
        int year = value[2] & 0xff;
        Calendar instance = Calendar.getInstance(TimeZone.getDefault());
        // Calendar months are zero-based, hence month-1.
        instance.set(year+2000,month-1,date);
        Date curDat = instance.getTime();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat  format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        final String s = format.format(curDat);
        // Kept on the instance so changeFromString can compare the packet date with today.
        date_get = s;
        String sleepData = "";
        // Bytes 4 to 39 give 36 bytes × 4 values = 144 slots of 10 minutes, one whole day, so the
        // packet needs at least 40 bytes.
        for (int i = 4; i < 40; i++) {
            //每个字节含4个2位数据，每个数据代表10分钟
            byte byA = value[i];
            for (int j = 0; j < 4; j++) {
                // Low bits come first: 0x1B (00 01 10 11) yields "3210"; the &3 mask discards the
                // sign bits that >> brings in.
                byte indexValue = (byte) (byA >> (2 * j) & 3);
                sleepData+= String.valueOf(indexValue&0x03);
            }

        }

        // If conversion throws, the error is only logged and wristInterface gets nothing for that
        // packet.
        Flowable.just(sleepData)
                .map(new Function<String, BleSleepModel>() {
                    @Override
                    public BleSleepModel apply(String data) throws Exception {
                        BleSleepModel bleSleepModel = changeFromString(data);
                        bleSleepModel.setDate(s);
                        return bleSleepModel;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BleSleepModel>() {
                    @Override
                    public void accept(BleSleepModel model) throws Exception {
                        wristInterface.getData(model);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.i("bledaydatedealutils", "异常");
                    }
                });



    }

    public void setWristInterface(WristInterface wristInterface) {
        this.wristInterface = wristInterface;
    }

    /**
     * 得到血压历史
     */
    public BleBloodModel getBloodValue(byte[] value) {
        List<BleBloodDetailModel> list = new ArrayList<>();
        // Records are 9 bytes starting at offset 1: a 21-byte packet gives (21-3)/9 = 2 records at
        // offsets 1 and 10, and any packet under 12 bytes gives 0 records and null.
        int length = (value.length-3) / 9;
        for (int i = 0; i < length ;i++){
            list.add(parseBloodData(i*9+1,value));
        }
        if(length==0){
            return null;
        }
        BleBloodModel bleBloodModel = new BleBloodModel();
        // Holds the date of the last record parsed, so records spanning midnight all carry the
        // later day.
        bleBloodModel.setDate(bloodDate);
        bleBloodModel.setData(list);
        return  bleBloodModel;
    }

    /***
     * 解析血压历史的包(应对9个字节的血压包)
     */
    private BleBloodDetailModel parseBloodData(int offset, byte[] value) {
        //获取时区默认偏移
        int ost = TimeZone.getDefault().getRawOffset()/1000;
        long dateInt = FormatUtils.byte2Int(value,offset)-ost;
        // Bytes 4 to 7 of a record are diastolic, systolic, heart rate and SpO2, each unsigned.
        int temp = value[offset+4];
        int localTemp = temp & 0xff;
        temp = value[offset+5];
        int higTemp = temp & 0xff;
        // 心跳率
        temp = value[offset+6] ;
        int heatTemp = temp & 0xff;
        // 血氧
        temp = value[offset+7] ;
        int oxygenTemp = temp & 0xff;
        //压力值
        temp = value[offset+8];

        // dateInt is a long, so scaling to milliseconds cannot overflow int.
        long dataSec = dateInt * 1000;
        String format = FormatDateHour(dataSec);
        bloodDate = FormatDateYear(dataSec);
        BleBloodDetailModel bleBloodDetailModel = new BleBloodDetailModel();

        bleBloodDetailModel.setTime(format);
        bleBloodDetailModel.setSystolicPressure(higTemp);
        bleBloodDetailModel.setDiastolicPressure(localTemp);
        bleBloodDetailModel.setHeartRat(heatTemp);
        bleBloodDetailModel.setSPO2(oxygenTemp);
        return bleBloodDetailModel;

    }


    /**
     * 得到HRV信息包
     */
    public BleHRVModel getHRVValue(byte[] value) {
        Log.e("MainActivityHRVValue",FormatUtils.bytesToHexString(value));
        int date = value[0]&0xff;
        int month = value[1] & 0xff;
        int year = value[2] & 0xff;
        Calendar instance = Calendar.getInstance(TimeZone.getDefault());
        instance.set(year+2000,month-1,date);
        Date curDat = instance.getTime();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat  format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        final String s = format.format(curDat);
        List<BleHRVDetailModel> bleHRVDetailModels = new ArrayList<>();

        BleHRVModel bleHRVModel = new BleHRVModel();
        Log.e("heartRate","hrv"+s);
        // Bytes 3 to 26 are 24 hourly values labelled "0:00" to "23:00", so the packet needs at
        // least 27 bytes.
        byte[] value1 = new byte[24];
        System.arraycopy(value, 3, value1, 0, 24);
        for (int i = 0; i < value1.length; i++) {
            BleHRVDetailModel model = new BleHRVDetailModel();
            model.setTime(i+":00");
            model.setHrv(value1[i] & 0xff);
            bleHRVDetailModels.add(model);
        }
        bleHRVModel.setDate(s);
        bleHRVModel.setData(bleHRVDetailModels);
        return bleHRVModel;
    }



    private String FormatDateHour(long date) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(date));
    }

    private String FormatDateYear(long date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(date));
    }

    /**
     * After the pattern rewrites, each character is one 10-minute slot; index 13 gives 130 minutes
     * → "2:10", and index 6 gives "1:00".
     */
    private BleSleepModel changeFromString(String value) {
        List<BleSleepDetailModel> list = new ArrayList<>();
        BleSleepModel model = new BleSleepModel();
        int deepTime = 0;
        int lightTime = 0;
        int activityTime = 0;
        char[] chars = value.toCharArray();
        String ss = new String(chars);
        // Longer patterns run first, so a 0 or 3 pair or single between deep-sleep 2s is
        // relabelled light sleep (1) before the totals are counted.
        ss = Replace(ss,"2332","2112");
        ss = Replace(ss,"2002","2112");
        ss = Replace(ss,"232","212");
        ss = Replace(ss,"202","212");
       chars = ss.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            BleSleepDetailModel bleSleepDetailModel = new BleSleepDetailModel();
            int time = i * 10;
            int hour = time / 60;
            int min = time % 60;
            if (min < 10) {
                bleSleepDetailModel.setTime(hour + ":0" + min);
            } else {
                bleSleepDetailModel.setTime(hour + ":" + min);
            }
            //0和3计为活动，1浅睡，2深睡
            char a = chars[i];
            if (a == '0') {
                bleSleepDetailModel.setSleepType(0);
                activityTime++;
            } else if (a == '1') {
                lightTime++;
                bleSleepDetailModel.setSleepType(1);
            } else if (a == '2') {
                deepTime++;
                bleSleepDetailModel.setSleepType(2);
            } else if (a == '3') {
                activityTime++;
                bleSleepDetailModel.setSleepType(3);
            }
            list.add(bleSleepDetailModel);
        }

        // The totals count slots, so multiplying by 10 gives minutes.
        model.setActivityTime(activityTime);
        model.setDeepSleepTime(deepTime);
        model.setLightSleepTime(lightTime);

        model.setData(list);
        String s = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        if(date_get.equals(s)){
            return model;
        }else{
            return model;
        }
    }


    /**
     * Rescans from the start after every replacement, unlike String.replace: "23232" becomes
     * "21232" and then "21212", while String.replace stops at "21232".
     */
    private String Replace(String text, String item, String replace) {
        while (true) {
            int i = text.indexOf(item, 0);
            if (i != -1) {
                String s1 = text.substring(0, i);
                String s2 = text.substring(i + item.length());
                text = s1 + replace + s2;
                i += replace.length();
            } else {
                return text;
            }
        }
    }
}
