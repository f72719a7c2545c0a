/*
 * Welcome-screen image entry read from JSON, whose setters derive extra state. setId builds image
 * metadata scaled and cropped to the screen size in Configs, setStartDate parses a yyyyMMdd
 * string, and setValidDays computes endDate. endDate is computed only when startDate has already
 * been parsed, so the start date must be set before the valid days.
 */
package com.peltevel.apps.entity;

import com.peltevel.apps.config.Configs;
import com.peltevel.apps.config.Env;
import com.peltevel.apps.taurus.load.ImageMetadata;
import com.peltevel.apps.util.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.time.DateUtils;

public class WelcomeImage extends JacksonEntity {

    private static final long serialVersionUID = -1213198172403254223L;
    /**
     * 唯一id
     */
    public String id;
    public ImageMetadata meta;
    public int validDays;
    public Date startDate;
    public String startDateString;
    public Date endDate;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINESE);

    /**
     * 格式：filename,20150923,1
     */
    public String getKey() {
        // meta must already be built by setId; a.jpg with 3 days gives a.jpg,<startDateString>,3.
        return meta.getFileName() + ',' + startDateString + ',' + validDays;
    }
    public void setId(int id) {
        this.id = String.valueOf(id);
        // Reads the static screen size, so Configs.initConfigs must have run or both values are 0.
        int width = (int)Configs.devicePointWidth;
        int height = (int)Configs.devicePointHeight;
        meta = ImageMetadata.fqimage(this.id)
                .缩放参数(width, ImageMetadata.ThumbnailMode.限定短边_长边自适应缩放, height)
                .裁剪参数(width, ImageMetadata.CropAnchor.正中, height);
    }
    public void setStartDate(String startDate) {
        this.startDateString = startDate;
        try {
            // On a parse failure only the string is updated, and startDate keeps its earlier
            // value.
            this.startDate = sdf.parse(startDate);
        } catch (ParseException e) {
            Logger.e(Env.LOG_TAG_APK, "getDataState解析welcomeImages中的startDate时发生异常。startDate=" + startDate, e);
        }
    }
    public void setValidDays(int validDays) {
        this.validDays = validDays;
        if (startDate != null) {
            // Whole calendar days are added to the parsed start; 0 days gives the start itself.
            endDate = DateUtils.addDays(startDate, this.validDays);
        }
    }
}
