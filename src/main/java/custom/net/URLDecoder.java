package custom.net;

public class URLDecoder {
        public static String decode(String data)
        {
            StringBuilder buffer = new StringBuilder();
            byte[]        bytes  = data.getBytes();
            for(int i=0;i<data.length();i++)
            {
                int chr = bytes[i];
                if((chr=='%')&&(i<bytes.length-2))
                {
                    char ch = hex2char(bytes[i+1], bytes[i+2]);
                    buffer.append(ch);
                    i+=2;
                }
                else
                {
                    buffer.append((char)chr);
                }
            }
            return buffer.toString();
        }
        private static char hex2char(int chr1,int chr2)
        {
            return (char)((hex2int(chr1)<<4)|hex2int(chr2));
        }
        private static int hex2int(int ch)
        {
            int c = (97 > ch)?((65 > ch)?0x30:0x37):0x57;
            return ch-c;
        }
}
