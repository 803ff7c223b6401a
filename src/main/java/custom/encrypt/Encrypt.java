/*
 * Scrambles text with layered character shifts over the printable ASCII range 32 to 126, and peels
 * them off again. encodeJSON escapes non-ASCII characters through bufferWithString, then shifts
 * the text forward and backward with a fresh random digit key. It prepends that key and an
 * eight-digit hex header holding the key length, then shifts the whole result with the private key
 * (back to front) and the public key (front to back). decodeJSON removes the same layers in
 * reverse order and reads the header to split off the random key. The public key and key length
 * belong to the instance; the private key is passed to each call.
 */
package custom.encrypt;

import java.security.SecureRandom;

public class Encrypt {
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Number of random digits per message; it is also written into the header, so decodeJSON knows
     * how many characters follow the eight header digits.
     */
    private int _randomKeyLength;
    private String _publicKey;
    public Encrypt(String publicKey,int limitJSONLength)
    {
        this._publicKey=null;
        this._randomKeyLength=32;
        this._publicKey=publicKey;
        this._randomKeyLength=limitJSONLength;
    }
    /**
     * Each call draws a new random key, so encoding the same input twice gives different output.
     * The random, public and private keys must be non-empty, because each pass indexes its key
     * with charAt as soon as it meets a printable character.
     */
    public String encodeJSON(String encodeJSON,String privateKey)
    {
        String randomKeyChars= getRandomKey(_randomKeyLength);
        String publicKeyChars=bufferWithString(_publicKey);
        String privateKeyChars=bufferWithString(privateKey);
        StringBuilder contentChars=new StringBuilder(bufferWithString(encodeJSON));
        /*encode by random key*/
        for(int i=0,randomKeyIndex=0;i<contentChars.length();i++)
        {
            // Characters below 32, such as newlines, are left unchanged and do not advance the key
            // index.
            int indexInASCII=contentChars.charAt(i);
            if(indexInASCII<32)continue;
            char randomKey=randomKeyChars.charAt(randomKeyIndex++);
            randomKeyIndex=(randomKeyIndex>=randomKeyChars.length()?0:randomKeyIndex);
            // A key character adds its offset from a space, so digits '0' to '9' add 16 to 25. For
            // example 'A' (65) with key '5' (53) becomes 86, 'V'; 'z' (122) with key '9' becomes
            // 147, which the next step wraps to 53.
            indexInASCII+=(randomKey-32);
            /*switch to ASCII String*/
            indexInASCII=(indexInASCII>126?indexInASCII-94:indexInASCII);
            contentChars.setCharAt(i,(char)indexInASCII);
        }
        // The second pass runs from the end with the key index restarting at 0, so each character
        // is shifted by two key digits taken from different positions.
        for(int i=contentChars.length()-1,randomKeyIndex=0;i>=0;i--)
        {
            int indexInASCII=contentChars.charAt(i);
            if(indexInASCII<32)continue;
            char randomKey=randomKeyChars.charAt(randomKeyIndex++);
            randomKeyIndex=(randomKeyIndex>=randomKeyChars.length()?0:randomKeyIndex);
            indexInASCII+=(randomKey-32);
            /*switch to ASCII String*/
            indexInASCII=(indexInASCII>126?indexInASCII-94:indexInASCII);
            contentChars.setCharAt(i,(char)indexInASCII);
        }
        /*merge sub string*/
        contentChars.insert(0,randomKeyChars);
        /*add 8byte send information*/
        for(int i=0;i<32;i+=4)
        {
            // Each nibble of the length, lowest first, becomes an uppercase hex digit inserted at
            // the front, so the header reads most significant first: 32 becomes "00000020". Adding
            // 48 maps 0 to 9 onto '0' to '9', and adding 55 maps 10 to 15 onto 'A' to 'F'.
            int randomKeyLenVlu=(this._randomKeyLength>>i)&0xf;
            char randomKeyLen14=(char)((randomKeyLenVlu>9?55:48)+randomKeyLenVlu);
            contentChars.insert(0,randomKeyLen14);
        }

        // The private and public passes cover the header and random key as well as the text, so
        // decodeJSON must undo both before it can read the header.
        for(int i=contentChars.length()-1,pkai=0;i>=0;i--)
        {
            int indexInASCII=contentChars.charAt(i);
            if(indexInASCII<32)continue;
            char prikey=privateKeyChars.charAt(pkai++);
            pkai=(pkai>=privateKeyChars.length()?0:pkai);
            indexInASCII+=(prikey-32);
            indexInASCII=(indexInASCII>126?indexInASCII-94:indexInASCII);
            contentChars.setCharAt(i,(char)indexInASCII);
        }
        for(int i=0,pbki=0;i<contentChars.length();i++)
        {
            int indexInASCII=contentChars.charAt(i);
            if(indexInASCII<32)continue;
            char pubkey=publicKeyChars.charAt(pbki++);
            pbki=(pbki>=publicKeyChars.length()?0:pbki);
            indexInASCII+=(pubkey-32);
            indexInASCII=(indexInASCII>126?indexInASCII-94:indexInASCII);
            contentChars.setCharAt(i,(char)indexInASCII);
        }

        return contentChars.toString();
    }

    /**
     * Undoes encodeJSON in reverse: public pass, private pass, header, then the two random-key
     * passes in the opposite order to encoding. Non-ASCII characters come back in their
     * backslash-u escaped form, because nothing here reverses bufferWithString.
     */
    public String decodeJSON(String targetJson,String privateKey)
    {
        String publicKeyChars=bufferWithString(_publicKey);
        String privateKeyChars=bufferWithString(privateKey);
        StringBuilder contentChars=new StringBuilder(bufferWithString(targetJson));

        for(int i=0,r=0;i<contentChars.length();i++)
        {
            int indexInASCII=contentChars.charAt(i);
            if(indexInASCII<32)continue;
            char pubKey=publicKeyChars.charAt(r++);
            r=(r>=publicKeyChars.length()?0:r);
            indexInASCII=(indexInASCII-(pubKey-32));
            // Subtracting can go below 32; adding 94 moves the value back into the printable
            // range, mirroring the encode wrap.
            indexInASCII=(indexInASCII<32?indexInASCII+94:indexInASCII);
            contentChars.setCharAt(i,(char)indexInASCII);
        }

        for(int i=contentChars.length()-1,pkai=0;i>=0;i--)
        {
            int indexInASCII=contentChars.charAt(i);
            if(indexInASCII<32)continue;
            char prikey=privateKeyChars.charAt(pkai++);
            pkai=(pkai>=privateKeyChars.length()?0:pkai);
            indexInASCII=(indexInASCII-(prikey-32));
            indexInASCII=(indexInASCII<32?indexInASCII+94:indexInASCII);
            contentChars.setCharAt(i,(char)(indexInASCII&0x7f));
        }
        // Parses the eight header digits as a big-endian hex number. Each digit minus 48 gives 0
        // to 9, while 'A' to 'F' give 17 to 22, which the minus 7 turns into 10 to 15; each digit
        // is then shifted into place from bit 28 down to bit 0.
        int jsonSendLength=0;
        for(int i=0;i<8;i++)
        {
            int hex=((int)contentChars.charAt(i))-48;
            hex=hex>=10?hex-7:hex;
            jsonSendLength+=(hex<<(28-(i*4)));
        }
        System.out.println("====+++++"+contentChars);
        System.out.println(jsonSendLength);
        // A header whose top digit sets bit 31 parses as negative and is rejected with null.
        if(jsonSendLength<0){
            return null;
        }

        // Characters from 8 up to 8 plus the length are the random key; deleting them together
        // with the header leaves only the scrambled text.
        StringBuffer randomKeyChars= new StringBuffer(contentChars.substring(8,jsonSendLength+8));
        contentChars.delete(0,(jsonSendLength+8));
        // The backward pass is undone first because encoding applied it last.
        for(int i=contentChars.length()-1,randomKeyIndex=0;i>=0;i--)
        {
            int indexInASCII=contentChars.charAt(i);
            if(indexInASCII<32)continue;
            char randomKey=randomKeyChars.charAt(randomKeyIndex++);
            randomKeyIndex=(randomKeyIndex>=randomKeyChars.length()?0:randomKeyIndex);
            indexInASCII-=(randomKey-32);
            indexInASCII=(indexInASCII<32?indexInASCII+94:indexInASCII);
            contentChars.setCharAt(i,(char)(indexInASCII&0x7f));
        }

        for(int i=0,randomKeyIndex=0;i<contentChars.length();i++)
        {
            int indexInASCII=contentChars.charAt(i);
            if(indexInASCII<32)continue;
            char randomKey=randomKeyChars.charAt(randomKeyIndex++);
            randomKeyIndex=(randomKeyIndex>=randomKeyChars.length()?0:randomKeyIndex);
            indexInASCII-=(randomKey-32);
            indexInASCII=(indexInASCII<32?indexInASCII+94:indexInASCII);
            contentChars.setCharAt(i,(char)(indexInASCII&0x7f));
        }
        return contentChars.toString();
    }
    /**
     * Copies characters up to 127 unchanged and replaces each higher one with a backslash, 'u' and
     * four uppercase hex digits. For example é (233) becomes backslash, u, 0, 0, E, 9, so the
     * output holds only ASCII.
     */
    public static String bufferWithString(String string)
    {
        StringBuilder ASCIIBuffer=new StringBuilder();
        for(int j=0;j<string.length();j++)
        {
            int indexInASCII = string.charAt(j);
            char ch=string.charAt(j);
            if(indexInASCII>127)
            {
                ASCIIBuffer.append("\\u");
                for(int k=0;k<16;k+=4)ASCIIBuffer.append(Integer.toHexString(((indexInASCII>>(12-k))&0x000f)).toUpperCase());
            }
            else ASCIIBuffer.append(ch);

        }
        return ASCIIBuffer.toString();
    }
    /**
     * Returns `length` decimal digits from the shared SecureRandom; a length of zero or less gives
     * an empty string.
     */
    public static String getRandomKey(int length)
    {
        StringBuilder buffer=new StringBuilder();
        for(int i=0;i<length;i++)buffer.append(RANDOM.nextInt(10));
        return buffer.toString();
    }
}
