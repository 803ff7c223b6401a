/*
 * Decodes percent escapes on the UTF-8 bytes of the input: each %XY becomes one byte, other bytes
 * are copied, and the result is read back as UTF-8, so "%C3%A9" yields é. A '%' with fewer than
 * two bytes after it is copied as is, and '+' is not turned into a space.
 */
package custom.net;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class URLDecoder {
        public static String decode(String data)
        {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[]        bytes  = data.getBytes(StandardCharsets.UTF_8);
            for(int i=0;i<bytes.length;i++)
            {
                int chr = bytes[i];
                if((chr=='%')&&(i<bytes.length-2))
                {
                    char ch = hex2char(bytes[i+1], bytes[i+2]);
                    buffer.write(ch);
                    i+=2;
                }
                else
                {
                    buffer.write(chr);
                }
            }
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        }
        private static char hex2char(int chr1,int chr2)
        {
            return (char)((hex2int(chr1)<<4)|hex2int(chr2));
        }
        private static int hex2int(int ch)
        {
            // Subtracts 48 below 'A', 55 from 'A' up to just below 'a', and 87 from 'a' on, so 'C'
            // (67) and 'c' (99) both give 12.
            int c = (97 > ch)?((65 > ch)?0x30:0x37):0x57;
            return ch-c;
        }
}
