// Stand-in for the Android-Rate library's button listener (hotchemi.android.rate, obfuscated name
// e): told which DialogInterface button of the rate prompt was pressed.
package hotchemi.android.rate;

public interface e {
    void a(int which);
}
