/*
 * Runs a UV measurement from device sensors, a vendor location service and native routines. The
 * constructor resolves the sensors and location service and probes two thermistor files. a(i_2,
 * int, int) resets per-run state, starts the native algorithm when its library is loaded,
 * registers listeners and requests a location; a(i_2) undoes all of this. Buffered samples in al
 * are copied one by one into Z and run through runAlgorithm into aa, and the best result is
 * written into p and handed to the listener an. e(int) decides which result to deliver: full, low
 * or timeout.
 */
package com.samsung.android.sdk.sensorextension;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.util.Log;

import com.samsung.location.SCurrentLocListener;
import com.samsung.location.SLocationManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;

class MaximUVSensor {
    private final static int A = 6;
    private final static int B = 7;
    private final static int C = 8;
    private final static int D = 9;
    private final static int E = 10;
    private final static int F = 11;
    private final static int G = 12;
    private final static int H = 13;
    private final static int I = 14;
    private final static int J = 0;
    private final static int K = 1;
    private final static int L = 2;
    private final static int M = 3;
    private final static int N = 4;
    private final static int O = 5;
    private final static int P = 6;
    private final static int Q = 7;
    private final static int R = 8;
    private final static int S = 9;
    private final static int T = 10;
    private final static int U = 11;
    private final static int V = 12;
    private final static int W = 13;
    private final static int X = -2;
    private final static int Y = -3;
    private final static int aG = 0;
    private final static int aH = 1;
    private final static int aI = 2;
    private final static int aJ = 3;
    private final static int aK = 4;
    private final static int aL = 0;
    private final static int aM = 1;
    private final static int aN = 2;
    private final static int aO = 3;
    private final static int aP = 4;
    private final static int aq = 0;
    private final static int ar = 1;
    private final static int as = 2;
    private final static int aw = 0;
    private final static int ax = 1;
    private final static int ay = 2;
    private final static int u = 0;
    private final static int v = 1;
    private final static int w = 2;
    private final static int x = 3;
    private final static int y = 4;
    private final static int z = 5;
    private final static String aA = "/sys/devices/platform/sec-thermistor/temperature";
    private final static String aB = "/sys/class/sec/sec-thermistor/temperature";
    static final String b = "v2.2(1.7C)";
    static final String a = "UvSLocation";
    /**
     * Set from SsensorExtension in a(i_2, int, int); starting, stopping and delivering a result
     * all check it.
     */
    private static boolean r;

    private Context k = null;
    private SensorManager l = null;
    private Sensor m = null;
    private Sensor n = null;
    private Sensor o = null;
    h_2 p = null;
    private int q = 0;
    private int s = 0;
    private SLocationManager t = null;
    SsensorExtension e;
    /**
     * Input to runAlgorithm. d(int) fills it with sample fields, a(Location, int) puts latitude
     * and longitude in slots 1 and 2, and h() zeroes it.
     */
    float[] Z = new float[14];
    /**
     * Output of runAlgorithm. Slot 1 is the value compared when choosing the best result, and
     * slots 7 and 8 are copied into p.
     */
    float[] aa = new float[13];
    boolean ab = false;
    int ac = 5;
    /**
     * Set when a location arrives through a(Location, int) and cleared by h() when stopping.
     */
    boolean ad = false;
    float ae = 0;
    float af = 0;
    /**
     * Exclusive lower and upper bounds of the measurement window in milliseconds, taken from
     * minTime and maxTime.
     */
    private int ag = 0;
    private int ah = 0;
    /**
     * Nanosecond timestamps: their differences are divided by 1,000,000 to get milliseconds and by
     * 1,000,000,000 to get seconds. aj minus ai is the elapsed run time.
     */
    long ai = 0L;
    long aj = 0L;
    long ak = 0L;
    Vector al = null;
    j_2 am = null;
    private i_2 an = null;
    private int ao = -1;
    boolean ap = false;
    int at = 2;
    /**
     * Set once v() or w() has delivered a result; after that, e(int) delivers nothing more in this
     * run.
     */
    private boolean au = false;
    int av = 0;
    /**
     * 0 when the first thermistor file opened, 1 when only the second did, and 2 when neither did;
     * f() reads the matching file.
     */
    private int az = 2;
    b_2 aC = null;
    float[] aD = new float[4];
    boolean[] aE = new boolean[4];
    int[] aF = new int[4];
    /**
     * aQ keeps per-slot maxima of p.b, and aR keeps the elapsed seconds at which each maximum was
     * seen; both are maintained by t().
     */
    private float[][] aQ = new float[4][4];
    private float[][] aR = new float[4][4];
    float[] c = new float[4];
    float[] d = new float[4];
    private boolean aS = false;

    public MaximUVSensor(Context context, int type) {
        k = context;
        q = type;
        // g() must run first because it supplies the sensor manager and buffers used later; the
        // listener fields are already initialised before this body runs.
        g();
        e();
    }

    private void d(int pos) {
        // An entry that is not a j_2 leaves Z unchanged, so the previous sample's values carry
        // over. Slots 1, 2, 3 and 10 are never written here.
        Object vo = al.get(pos);
        if (vo instanceof j_2) {
            j_2 data = (j_2) vo;
            Z[0] = (float) data.a;
            Z[4] = data.e;
            Z[5] = data.f;
            Z[6] = data.g;
            Z[7] = data.h;
            Z[8] = data.i;
            Z[9] = (float) data.j;
            Z[12] = data.m;
            Z[13] = data.n;
            Z[11] = data.o;
        }
    }

    private void e() {
        try {
            // Only checks that the file opens; nothing is read from it.
            BufferedReader input = new BufferedReader(new FileReader(aA));
            az = 0;
            input.close();
        } catch (Exception localPlatform) {
            az = 2;
        }
        if (az == 2) {
            BufferedReader input = null;
            try {
                input = new BufferedReader(new FileReader(aB));
                az = 1;
                input.close();
            } catch (Exception localClass) {
                az = 2;
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    final void e(int pos)
    {
        // With aE[pos] set, a full result is delivered only if the library is loaded, nothing has
        // been delivered yet and aF[pos] exceeds d[1], which is 3000. Otherwise, inside the
        // window, a peak below 300 gives the low result from w() and a received location gives the
        // full result from v(). Past the upper bound with no location, a timeout result with b and
        // c set to -1 is sent.
        if (aE[pos]) {
            if ((!r) || (au) || (! (aF[pos] > d[1]))) {
                return;
            }
        } else {
            if (m() && r && (!au)) {
                w();
                return;
            }
            if (n() && r && (!au)) {}
            else
            {
                if (o()) {
                    p.b = -1.0F;
                    p.c = -1.0F;
                    p.e = ad;
                    p.j = System.currentTimeMillis();
                    an.a(p);
                    Log.d(a, "onMaximUVSensorChanged!! - timeout");
                }
                return;
            }
        }
        v();
    }

    final float f()
    {
        String fName = null;
        float value = 0.0F;
        BufferedReader bufferedReader = null;
        if (az == 0) {
            fName = aA;
        } else if (az != 1) {
            return value;
        } else {
            fName = aB;
        }
        try {
            bufferedReader = new BufferedReader(new FileReader(fName));
            // The file holds tenths of a degree as an integer, so 253 gives 25.3; any read or
            // parse failure yields 0.
            value = Integer.parseInt(bufferedReader.readLine()) / 10.0F;
            bufferedReader.close();
        } catch (IOException ioe) {
            value = 0.0F;
            Log.e(a, "Ext Temperature read error");
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException closeEx) {
                    ioe.printStackTrace();
                }
            }
        } catch (NumberFormatException nfe) {
            value = 0.0F;
            Log.e(a, "Ext Temperature read error");
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException closeEx) {
                    closeEx.printStackTrace();
                }
            }
        }

        return value;
    }

    private void g()
    {
        l = ((SensorManager) k.getSystemService(Context.SENSOR_SERVICE));
        m = l.getDefaultSensor(q);
        // Types 6 and 15 are Sensor.TYPE_PRESSURE and TYPE_GAME_ROTATION_VECTOR, used with
        // listeners g and i.
        n = l.getDefaultSensor(6);
        o = l.getDefaultSensor(15);
        // When this service is absent, t stays null and every location step is skipped.
        t = ((SLocationManager) k.getSystemService("sec_location"));
        if (al == null) {
            al = new Vector();
        }
        if (am == null) {
            am = new j_2();
        }
        Log.e(a, "UV library is initialized(" + b + ")");
    }

    private void h()
    {
        ad = false;
        for (int i = 0; i < Z.length; i++) {
            Z[i] = 0;
        }
        for (int j = 0; j < aa.length; j++) {
            aa[j] = 0;
        }
    }

    private int i()
    {
        int max = 0;
        // Returns the largest field a among buffered entries, or 0 when the buffer is empty, in
        // which case j() is true.
        int size = al.size();
        for (int i = 0; i < size; i++) {
            if (((j_2) al.get(i)).a > max) {
                max = ((j_2) al.get(i)).a;
            }
        }
        return max;
    }

    private boolean j()
    {
        return i() < 300;
    }

    private boolean k()
    {
        // Both bounds are exclusive. With ag at 3000 and ah at 10000, a gap of 5,000,000,000 ns
        // gives 5000 and passes, while exactly 10000 fails.
        int elapsed = (int) ((aj - ai) / 1000000L);
        if ((elapsed > ag) && (elapsed < ah))
        {
            Log.d(a, "Success UV measurement time.");
            return true;
        }
        return false;
    }

    private boolean l()
    {
        return ad;
    }

    private boolean m()
    {
        return (k()) && (j());
    }

    private boolean n()
    {
        return (k()) && (l());
    }

    private boolean o()
    {
        // True only past the upper bound, not at it, and only while no location has arrived.
        return ((int) ((aj - ai) / 1000000L) > ah) && (!ad);
    }

    /*
     * Copies the algorithm input into the current measurement.
     */
    final void p()
    {
        // Slots 0, 8 and 9 are truncated to int, and slot 10 is not copied.
        am.a = (int) Z[0];
        am.b = Z[1];
        am.c = Z[2];
        am.d = Z[3];
        am.e = Z[4];
        am.f = Z[5];
        am.g = Z[6];
        am.h = Z[7];
        am.i = (int) Z[8];
        am.j = (int) Z[9];
        am.m = Z[12];
        am.n = Z[13];
        am.o = Z[11];
    }

    final float q()
    {
        // Seconds from ak to aj, so a gap of 2,500,000,000 ns gives 2.5; it is 0 while ak is still
        // 0.
        return ak != 0L ? (float) (aj - ak) / 1000000000.0F : 0.0F;
    }

    private void r()
    {
        // Without a location, only the flag is delivered. With one, every buffered sample is run
        // and the buffer is cleared afterwards.
        if (ad)
        {
            for (int i = 0; i < al.size(); i++) {
                d(i);
                Z[10] = 0.0F;
                runAlgorithm(Z, aa);
                af = q();
                // Ties also replace the best. p.f gets the wall clock as hhmmss.fff, so
                // 14:05:09.250 becomes 140509.25, and p.g gets the elapsed seconds.
                if (p.c <= aa[1]) {
                    Calendar rightNow = Calendar.getInstance();
                    p.f =
                            rightNow.get(Calendar.HOUR_OF_DAY) * 10000 + rightNow.get(Calendar.MINUTE) * 100 +
                                    rightNow.get(Calendar.SECOND) + rightNow.get(Calendar.MILLISECOND) * 0.001f;
                    p.g = (float) (aj - ai) / 1000000000.0f;
                    p.c = aa[1];
                }
            }
            p.e = ad;
            // p.b, p.h and p.i come from the last sample run, not from the best one.
            p.b = aa[1];
            p.h = aa[7];
            p.i = aa[8];
            an.a(p);
            al.clear();
            return;
        }

        p.e = ad;
        an.a(p);
    }

    final void s()
    {
        r();
    }

    public native void runAlgorithm(float[] input, float[] output);

    private native void startAlgorithm(int type, String path);

    private native void stopAlgorithm();

    private void t()
    {
        // Columns 0 and 1 update while aF[i] is below d[0] and d[1] (1000 and 3000), and column 2
        // while elapsed milliseconds are under d[2]. Column 3 always updates. Each column keeps
        // the highest p.b.
        for (int i = 0; i < aE.length; i++) {
            for (int j = 0; j < 2; j++) {
                if ((aF[i] < d[j]) &&
                        (aQ[i][j] < p.b))  {
                    aQ[i][j] = p.b;
                    aR[i][j] = (float) (aj - ai) / 1000000000.0F;
                }
            }
        }
        for (int i = 0; i < aE.length; i++) {
            if ((int) ((aj - ai) / 1000000L) < d[2] &&
                    (aQ[i][2] < p.b)) {
                aQ[i][2] = p.b;
                aR[i][2] = (float) (aj - ai) / 1000000000.0f;
            }
        }
        for (int i = 0; i < aE.length; i++) {
            if (aQ[i][3] < p.b) {
                aQ[i][3] = p.b;
                aR[i][3] = (float) (aj - ai) / 1000000000.0F;
            }
        }
    }

    final void u()
    {
        r();
        t();
    }

    private void v()
    {
        // Same per-sample pass as in r(), but without the location check. It also stamps p.j and
        // leaves the buffer intact.
        for (int i = 0; i < al.size(); i++) {
            d(i);
            Z[10] = 0.0F;
            runAlgorithm(Z, aa);
            if (p.c <= aa[1]) {
                Calendar rightNow = Calendar.getInstance();
                p.f =
                        rightNow.get(Calendar.HOUR_OF_DAY) * 10000 + rightNow.get(Calendar.MINUTE) * 100 +
                                rightNow.get(Calendar.SECOND) + rightNow.get(Calendar.MILLISECOND) * 0.001f;
                p.g = (float) (aj - ai) / 1000000000.0f;
                p.c = aa[1];
                p.j = System.currentTimeMillis();
            }
        }
        p.e = ad;
        p.b = aa[1];
        p.h = aa[7];
        p.i = aa[8];
        an.a(p);
        au = true;
        Log.d(a, "onMaximUVSensorChanged!!");
    }

    private void w()
    {
        int peak = i();
        p.e = ad;
        // Scales the peak so that 300 would map to 0.5, so a peak of 150 gives 0.25. Since w()
        // runs only when the peak is below 300, p.c stays under 0.5.
        p.c = (float) (0.5 / 300.0 * peak);
        p.j = System.currentTimeMillis();
        an.a(p);
        au = true;
        Log.d(a, "onMaximUVSensorChanged!!-LowCondition");
    }

    public Sensor a() {
        return m;
    }

    public void a(int type) {
        s = type;
    }

    public void a(Location loc, int method) {
        ad = true;
        float lat = (float) loc.getLatitude();
        float lon = (float) loc.getLongitude();
        // Coordinates are narrowed to float; ad now marks the location as known, which n() and r()
        // check.
        Z[1] = lat;
        Z[2] = lon;
    }

    public void a(boolean method) {
        ab = method;
    }

    public void a(i_2 listener) {
        if (l != null) {
            l.unregisterListener(f);
            l.unregisterListener(g);
            // i is unregistered under the same at condition that registered it.
            if ((at == 2) || (at == 1)) {
                l.unregisterListener(i);
            }
        }
        if (t != null) {
            // ao is the id saved from requestCurrentLocation; it stays -1 until a request
            // succeeds.
            t.removeCurrentLocation(ao, j);
        }
        if (r) {
            stopAlgorithm();
        }
        else {
            Log.e(a, "JNI not loaded calling stopAlgorithm failed");
        }
        h();
    }

    /**
     * Resets all per-run state. Returns false if the UV or pressure registration fails, or if the
     * location request returns a negative id; a(i_2) then releases what was started. Without a
     * location manager no location is requested.
     */
    public boolean a(i_2 listener, int minTime, int maxTime)
    {
        au = false;
        av = 0;
        Log.d(a, String.format("MaximUV register lib[%d,%d]", at, ac));
        ag = minTime;
        ah = maxTime;
        an = listener;
        p = new h_2();
        ap = false;
        for (int i = 0; i < aE.length; i++)
        {
            aE[i] = false;
            aF[i] = 0;
            // Every run, c becomes 5, 10, 15, 20 and d becomes 1000, 3000, 3000, 5000.
            c[i] = (5 * (i + 1));
        }
        aS = false;
        d[0] = 1000.0F;
        d[1] = 3000.0F;
        d[2] = 3000.0F;
        d[3] = 5000.0F;
        if (at == 1) {
            // aQ is cleared only when at is 1, so with any other at, earlier maxima carry into
            // this run.
            for (int i = 0; i < aQ.length; i++) {
                for (int j = 0; j < aQ[i].length; j++) {
                    aQ[i][j] = 0.0F;
                }
            }
        }
        e = new SsensorExtension();
        String cachePath = e.getUvAppCachePath();
        r = e.getJNIloaded();
        if (r) {
            startAlgorithm(s, cachePath);
        }
        else {
            Log.e(a, "JNI not loaded calling startAlgorithm failed");
        }
        if (!l.registerListener(f, m, SensorManager.SENSOR_DELAY_NORMAL)) {
            Log.e(a, "UV Sensor Register Fail!!");
            // a(listener) stops the algorithm and unregisters listeners before false is returned.
            a(listener);
            return false;
        }
        if (!l.registerListener(g, n, SensorManager.SENSOR_DELAY_NORMAL)) {
            Log.e(a, "Pressure Sensor Register Fail!!");
            a(listener);
            return false;
        }
        if ((at == 2) || (at == 1)) {
            aC = new b_2();
            l.registerListener(i, o, SensorManager.SENSOR_DELAY_GAME);
        }
        af = 0.0F;
        ai = 0L;
        aj = 0L;
        ak = 0L;
        if (al == null) {
            al = new Vector();
        }
        else {
            al.clear();
        }
        ae = 0.0F;
        if (am == null) {
            am = new j_2();
        }
        else {
            am.a();
        }
        if (t == null) {
            return true;
        }
        // The returned id is kept in ao for removal in a(i_2), and a negative value counts as
        // failure.
        int result = t.requestCurrentLocation(j);
        if (result < 0)
        {
            Log.d(a, "fail to register requestCurrentLocation : " + result);
            a(listener);
            return false;
        }
        else {
            ao = result;
        }
        return true;
    }

    public int b() {
        return s;
    }

    public void b(int type) {
        // Read by both a(i_2, int, int) and a(i_2), so it takes effect only if set before
        // starting.
        this.at = type;
    }

    public void c() {
        // d(int) overwrites slot 9 from each j_2 sample, and h() clears it, so this value lasts
        // only until then.
        Z[9] = 1.0f;
    }

    public void c(int level) {
        // Only logged when a run starts.
        this.ac = level;
    }

    public boolean d() {
        boolean result = false;
        if(t != null)
            result = t.checkPassiveLocation();
        else
            Log.d(a,"SLocation is not Supported");
        return result;
    }


    /**
     * These listeners are created with the object, before the constructor body runs. a(i_2, int,
     * int) registers f for sensor m, g for n and i for o.
     */
    public SensorEventListener f = new c_2(this);

    /*
     *  Pressure Sensor Listener.
     */
    public SensorEventListener g = new d_2(this);

    public SensorEventListener h = new e_2(this);

    public SensorEventListener i = new f_2(this);


    public SCurrentLocListener j = new g_2(this);
}
