/*
 * Subject leaf of the tree, adding the list of registration records that decides whether it is
 * registered and when it expires. isValid checks whether any record covers the current time, and
 * getExpireDate and getExpireString report the latest expiry across all records.
 */
package com.prirenix.app.examwinner.subject.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONObject;

public class SubjectItem extends SubjectCategory {
    public ArrayList<RegisterInfo> infos = null;


    public SubjectItem(JSONObject object) {
        super(object);

        // Sets the stored type field only; SubjectCategory.getType ignores this field and reads
        // infos instead.
        this.type = Type.NORMAL;
    }
    public SubjectItem(long id, String content) {
        super(id, content);

        this.type = Type.NORMAL;
    }

    /**
     * 判定当前习题是否已注册
     *
     * @return boolean; 如果任意一个注册信息处于生效状态, 返回true, 否则返回false
     */
    public boolean isValid() {
        // A null or empty list gives false. Otherwise the loop stops at the first record whose
        // window includes the current time.
        if (infos == null) {
            return false;
        }

        boolean result = false;
        long current = new Date().getTime();

        Iterator<RegisterInfo> iterator = infos.iterator();
        while (iterator.hasNext()) {
            RegisterInfo info = iterator.next();
            if (info.isValid(current) == true) {
                result = true;
                break;
            }
        }

        return result;
    }

    public Date getExpireDate() {
        if (infos == null) {
            return null;
        }

        // Keeps the largest expireTime in milliseconds; for example, records expiring at 1000 and
        // 3000 give 3000. An empty list, or records that all expire at or before epoch 0, leaves
        // expired at 0 and returns null.
        Date date = null;
        long expired = 0L;

        Iterator<RegisterInfo> iterator = infos.iterator();
        while (iterator.hasNext()) {
            RegisterInfo info = iterator.next();
            long temp = info.expireTime.getTime();
            if (temp > expired) {
                expired = temp;
            }
        }
        if (expired > 0L) {
            date = new Date(expired);
        }

        return date;
    }

    public String getExpireString() {
        String result;
        Date date = getExpireDate();

        // A null date, which comes from missing records, shows a fixed "unknown" label instead of
        // a formatted date.
        if (date == null) {
            result = "未知";
        } else {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            result = format.format(date);
        }

        return result;
    }
}
