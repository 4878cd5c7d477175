// Stand-in for real track audio: generates a short valid WAV file in code
// (1 s, 8 kHz, mono, 8-bit, a tone whose pitch depends on the id).
package standin;

public class Audio {
    public static byte[] wav(long id) {
        int n = 8000;
        byte[] b = new byte[44 + n];
        String[] tags = {"RIFF", "WAVE", "fmt ", "data"};
        int[] at = {0, 8, 12, 36};
        for (int t = 0; t < 4; t++) for (int i = 0; i < 4; i++) b[at[t] + i] = (byte) tags[t].charAt(i);
        le(b, 4, 36 + n, 4);
        le(b, 16, 16, 4); le(b, 20, 1, 2); le(b, 22, 1, 2); // PCM, mono
        le(b, 24, 8000, 4); le(b, 28, 8000, 4); le(b, 32, 1, 2); le(b, 34, 8, 2);
        le(b, 40, n, 4);
        double f = 220 + (id % 20) * 40;
        for (int i = 0; i < n; i++) b[44 + i] = (byte) (128 + 100 * Math.sin(2 * Math.PI * f * i / 8000));
        return b;
    }

    private static void le(byte[] b, int off, int v, int len) {
        for (int i = 0; i < len; i++) b[off + i] = (byte) (v >> (8 * i));
    }
}
