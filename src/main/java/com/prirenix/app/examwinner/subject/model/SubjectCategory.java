/*
 * Node in a subject tree that is either a category or, through the SubjectItem subclass, a
 * subject. Subjects and categories arrive as JSON with different keys, and init picks the id,
 * title and parent id from whichever key is present. SubjectContent uses the numeric parent id to
 * link nodes, while setParent and getParent keep an optional weak link to the parent object that
 * does not keep it alive.
 */
package com.prirenix.app.examwinner.subject.model;

import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SubjectCategory {

    public enum Type {

        /**
         * 作为分类使用
         */
        CATEGORY,

        /**
         * 作为未被注册的习题子项
         */
        NORMAL,

        /**
         * 作为已被注册的习题子项
         */
        REGISTERED,

        /**
         * 作为已注册科目的子项
         */
        REGISTED_SUB;

        /**
         * Maps stored ints to types: 0 is NORMAL, 1 is REGISTERED, and any other value falls back
         * to CATEGORY, so REGISTED_SUB is never produced here.
         */
        public static Type fromRawValue(int rawValue) {
            switch (rawValue) {
                case 0:
                    return NORMAL;
                case 1:
                    return REGISTERED;
                default:
                    return CATEGORY;
            }
        }

        /**
         * Reverse of fromRawValue for NORMAL and REGISTERED; CATEGORY and REGISTED_SUB both give
         * -1, and converting -1 back yields CATEGORY.
         */
        public long rawValue() {
            switch (this) {
                case NORMAL:
                    return 0;
                case REGISTERED:
                    return 1;
                default:
                    return -1;
            }
        }
    }

    @NonNull
    protected Type type = Type.CATEGORY;
    public boolean enabled = true;
    public boolean hidden = false;
    public long order = 0;

    public long id;
    public String content;
    public long parent;
    public ArrayList<SubjectCategory> childs = null;
    private WeakReference<SubjectCategory> _weakParent;


    public SubjectCategory(long id, String content) {
        this.id = id;
        this.content = content;
        this.parent = 0;
    }

    /**
     * If the JSON fails to parse, the stack trace is printed and the fields keep their defaults:
     * id 0, content null, parent 0.
     */
    public SubjectCategory(String json) {
        try {
            JSONObject object = new JSONObject(json);
            init(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public SubjectCategory(JSONObject object) {
        init(object);
    }

    /**
     * Subject keys are checked before category keys. A parent of -1, used when neither parent key
     * is present, marks a root for SubjectContent.getLevel.
     */
    public void init(JSONObject object) {
        if (object.has("subject_id")) {
            this.id = object.optLong("subject_id", 0);
        } else {
            this.id = object.optLong("subject_category_id", 0);
        }
        if (object.has("subject_title")) {
            this.content = object.optString("subject_title");
        } else {
            this.content = object.optString("subject_category_title");
        }
        if (object.has("up_subject_category_id")) {
            this.parent = object.optLong("up_subject_category_id", -1);
        } else {
            this.parent = object.optLong("subject_category_id", -1);
        }
    }

    /**
     * The result comes from the runtime class and the registration list, not from the type field:
     * a plain SubjectCategory is CATEGORY, a SubjectItem with at least one RegisterInfo is
     * REGISTERED, and any other SubjectItem is NORMAL.
     */
    public Type getType() {
        if (!(this instanceof SubjectItem)) {
            return Type.CATEGORY;
        }

        SubjectItem subject = (SubjectItem) this;
        if (subject.infos != null && subject.infos.size() > 0) {
            return Type.REGISTERED;
        } else {
            return Type.NORMAL;
        }
    }

    @Override
    public String toString() {
        return this.content;
    }

    /**
     * Passing null drops the link. The old reference is cleared first, so anyone still holding
     * that WeakReference sees null.
     */
    public void setParent(SubjectCategory parent) {
        if (this._weakParent != null) {
            this._weakParent.clear();
        }

        if (parent == null) {
            this._weakParent = null;
        } else {
            this._weakParent = new WeakReference<>(parent);
        }
    }

    /**
     * Returns null when no parent was set or when the parent has already been garbage-collected.
     */
    public SubjectCategory getParent() {
        return this._weakParent == null ? null : this._weakParent.get();
    }
}
