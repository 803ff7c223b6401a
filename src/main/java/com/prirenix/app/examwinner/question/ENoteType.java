/*
 * Maps note states to fixed integer codes 0 to 3 for storage, with rawValue encoding and
 * fromRawValue decoding.
 */
package com.prirenix.app.examwinner.question;

public enum ENoteType {
    UnKnow(0),
    None(1),
    Like(2),
    Note(3);

    // region raw value
    private int _rawValue = 0;
    private ENoteType(int rawValue) {
        _rawValue = rawValue;
    }
    public int rawValue() {
        return _rawValue;
    }

    public static ENoteType fromRawValue(int rawValue) {
        // Any code outside 1 to 3, including 0 and negative values, falls back to UnKnow.
        ENoteType type = UnKnow;
        switch (rawValue) {
            case 1:
                type= None;
                break;
            case 2:
                type= Like;
                break;
            case 3:
                type= Note;
                break;
        }
        return type;
    }
    // endregion
}
