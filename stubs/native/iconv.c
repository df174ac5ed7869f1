/*
 * Stand-in for ZBar's native companion libiconv.so: QrcodeActivity loads it with
 * System.loadLibrary("iconv"). The decoding is done in Java (stubs/java/net/sourceforge/zbar),
 * so this library is empty; it only lets the load succeed.
 */
void fiotje_iconv_stand_in(void) {}
