package br.com.lorvalia.report.extras;

public class TypesUtil {
    private static final String TAG = "TypesUtil";
    /**
     * bitSet - define o respectivo bit em um byte.
     */
    public static byte bitSet(byte num, int bit) {
        // Shift counts are taken mod 32, and bits 8 and above are lost in the byte cast.
        return (byte)(num | (1 << bit));
    }

    /**
     * bitClear - limpa (alto para baixo)
     * o respectivo bit em um inteiro (32 bits).
     */
    public static int bitClear(int num, int bit) {
        return (num & ~(1 << bit));
    }

    /**
     * bitClear - limpa (alto para baixo)
     * o respectivo bit em um byte.
     */
    public static byte bitClear(byte num, int bit) {
        return (byte)(num & ~(1 << bit));
    }

    /**
     * bitTest - teste de checagem de bit
     */
    public static boolean bitTest(int num, int bit) {
        if ((num & (1 << bit)) != 0)
            return true;
        return false;
    }

    public static int corrige_unsigned_int16(byte b1, byte b2) {
        int ret_num = 0;


        // Little-endian: b1 is the low byte. Example: 0x34, 0x12 gives 0x1234 = 4660. The 0xFF
        // mask stops sign extension, so byte -1 counts as 255.
        ret_num = ((b1) & 0x000000FF) + ((b2) & 0x000000FF) * 256;
        return ret_num;
    }

    public static long corrige_unsigned_int32(byte b1, byte b2, byte b3, byte b4) {
        long ret_num = 0;

        // b4 is masked with a long literal so its product is computed in long. In int, 0xFF *
        // 0x01000000 would wrap negative. Four 0xFF bytes give 4294967295.
        ret_num = ((b1) & 0x000000FF) + ((b2) & 0x000000FF) * 0x0100 +
                ((b3) & 0x000000FF) * 0x010000 + ((b4) & 0x000000FFL) * 0x01000000;
        return ret_num;
    }

    // posicao 1 = byte alto; demais valores = byte baixo
    public static byte separa_unsigned_int16(int n, int posicao)
    {
        short mask16 = 0x00FF;
        // Bits above 16 are dropped first. Example: 0x12345 gives high byte 0x23 and low byte
        // 0x45.
        short num = (short) n;
        if (posicao == 1)
            return (byte)(num >> 8);
        return (byte)(num & mask16);
    }

    // posicao 1 = byte menos significativo; 2 e 3 os seguintes; demais valores = byte mais significativo
    public static byte separa_unsigned_int32(long n, int posicao)
    {
        byte separados = 0;
        long mask = 0x000000FF;
        switch (posicao)
        {
            case 1:
                separados = (byte)(n & mask);
                break;
            case 2:
                separados = (byte)((n >> 8) & mask);
                break;
            case 3:
                separados = (byte)((n >> 16) & mask);
                break;
            default:
                // Example: 0x12345678 gives 0x78, 0x56, 0x34 for positions 1 to 3, and 0x12 for
                // any other value.
                separados = (byte)(n >> 24);
                break;
        }
        return separados;
    }

    public static int byteToInt(byte minhaByte) {
        return (int) minhaByte & 0xFF;
    }

    public static byte intToByte(int valorInt) {
        byte b = 0;
        // Values over 255 become 255 (byte -1). Negatives and 128..255 wrap as a plain cast.
        if (valorInt > 255) {
            b = (byte) 255;
        }
        else
            b = (byte) valorInt;
        return b;
    }

    public static short bytesToShort(byte byte1, byte byte2) {
        // Same byte order as corrige_unsigned_int16, but results of 32768 and up turn negative.
        // Example: 0xFF, 0xFF gives -1.
        return (short)((byte1 & 0xff) + (byte2 & 0xff) * 256);
    }
}
