/*
 * Gathers the device id text, SIM readiness and cell location for two SIM slots by calling
 * TelephonyManager methods by name through reflection. getInstance refills the single shared
 * instance on every call in stages: device id text, then SIM readiness, then cell location. In
 * each stage a Gemini-suffixed method is tried first, with a second method name as the fallback. A
 * last stage tries a MultiSimTelephonyManager pair; when it is found, it overwrites all of those
 * values. Each reader turns any reflective failure into ReflectionException, which is what moves a
 * stage to its fallback.
 */
package app.simtest;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.List;

public final class DualSimHelper {
    /**
     * Created lazily under the synchronized getInstance and overwritten in place by every later
     * call.
     */
    private static DualSimHelper instance;
    private String deviceId1;
    private String deviceId2;
    private CellLocation cellLocation1;
    private CellLocation cellLocation2;
    /**
     * Set once a two-argument MultiSimTelephonyManager constructor is found and never set back to
     * false, so it stays true for later calls.
     */
    private boolean multiSim;
    private boolean simReady1;
    private boolean simReady2;

    private DualSimHelper() {
    }

    /**
     * Looks up a public method with one int parameter on the manager's runtime class and calls it
     * with the slot; lookup and call failures propagate as checked reflection exceptions.
     */
    private static Object invokeSlotMethod(String methodName, int slot, TelephonyManager telephonyManager) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return Class.forName(telephonyManager.getClass().getName()).getMethod(methodName, new Class[]{Integer.TYPE}).invoke(telephonyManager, new Object[]{Integer.valueOf(slot)});
    }

    /**
     * Same as invokeSlotMethod, but calls a public no-argument method on any target.
     */
    private static Object invokeMethod(String methodName, Object target) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return Class.forName(target.getClass().getName()).getMethod(methodName, new Class[0]).invoke(target, new Object[0]);
    }

    /**
     * Returns null when the method returns null. Throws ReflectionException with the method name
     * when the method is missing or throws, or when its result is not a CellLocation, since the
     * cast sits inside the try.
     */
    private static CellLocation readCellLocation(Context context, String methodName, int slot) throws ReflectionException {
        CellLocation location = null;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
        try {
            Object value = invokeSlotMethod(methodName, slot, telephonyManager);
            if (value != null) {
                location = (CellLocation) value;
            }
        } catch (Exception e) {
            throw new ReflectionException(methodName);
        }
        Log.println(Log.DEBUG, "Dual", "slot " + slot + " loc==null:" + (location == null));
        return location;
    }

    /**
     * Collects per-slot information by probing vendor-specific dual-SIM telephony methods via reflection.
     */
    @SuppressLint({"MissingPermission"})
    public static synchronized DualSimHelper getInstance(Context context) {
        // Creation is lazy, but every call below writes the fields again, so all callers see the
        // latest probe.
        if (instance == null) {
            instance = new DualSimHelper();
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
        // Baseline value, kept only when neither getDeviceIdGemini nor getDeviceId(int) can be
        // called for slot 0.
        instance.deviceId1 = telephonyManager.getDeviceId();
        DualSimHelper helper = instance;
        // deviceId2 starts null, so isDualSim stays false unless some probe fills it or the
        // multi-SIM manager is found.
        helper.deviceId2 = null;
        try {
            // Builds a multi-line text per slot: id, operator, network type name, then the
            // neighbor cells. The first Gemini call that throws skips the rest, and the catch then
            // tries plain per-slot ids for both slots.
            helper.deviceId1 = readSlotString(context, "getDeviceIdGemini", 0) + "\n";
            helper.deviceId2 = readSlotString(context, "getDeviceIdGemini", 1) + "\n";
            helper.deviceId1 += "operator 1: " + readSlotString(context, "getNetworkOperatorGemini", 0) + "\n";
            helper.deviceId2 += "operator 2: " + readSlotString(context, "getNetworkOperatorGemini", 1) + "\n";
            helper.deviceId1 += readSlotString(context, "getNetworkTypeNameGemini", 0) + "\n";
            helper.deviceId2 += readSlotString(context, "getNetworkTypeNameGemini", 1) + "\n";
            List<NeighboringCellInfo> neighbors1 = readNeighboringCells(context, "getNeighboringCellInfoGemini", 0);
            List<NeighboringCellInfo> neighbors2 = readNeighboringCells(context, "getNeighboringCellInfoGemini", 1);
            helper.deviceId1 += "NeighborList 1:\n";
            for (int i = 0; i < neighbors1.size(); i++) {
                // RSSI converted from ASU to dBm
                helper.deviceId1 += "CID:" + neighbors1.get(i).getCid() + " LAC:" + neighbors1.get(i).getLac() + " RSSI:" + ((neighbors1.get(i).getRssi() * 2) + -113) + "\n";
            }
            helper.deviceId2 += "NeighborList 2:\n";
            for (int i = 0; i < neighbors2.size(); i++) {
                helper.deviceId2 += "CID:" + neighbors2.get(i).getCid() + " LAC:" + neighbors2.get(i).getLac() + " RSSI:" + ((neighbors2.get(i).getRssi() * 2) + -113) + "\n";
            }
            // The default manager's cells are joined with no separator and appended only to the
            // slot 2 text.
            String cellInfoText = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Null when the platform reports no cell info.
                List<CellInfo> allCellInfo = telephonyManager.getAllCellInfo();
                for (int i = 0; allCellInfo != null && i < allCellInfo.size(); i++) {
                    cellInfoText = cellInfoText + allCellInfo.get(i).toString();
                }
                helper.deviceId2 += cellInfoText + "\n";
            }
        } catch (ReflectionException e) {
            try {
                helper.deviceId1 = readSlotString(context, "getDeviceId", 0);
                helper.deviceId2 = readSlotString(context, "getDeviceId", 1);
            } catch (ReflectionException ignored) {
            }
        }
        // Slot 2 counts as not ready until a per-slot probe
        // says otherwise.
        helper.simReady1 = TelephonyManager.SIM_STATE_READY == telephonyManager.getSimState();
        helper.simReady2 = false;
        try {
            // Gemini names come first. On an exception, getSimState(int) is tried for both slots,
            // and if that also throws, whatever values were set so far remain.
            helper.simReady1 = readSimReady(context, "getSimStateGemini", 0);
            helper.simReady2 = readSimReady(context, "getSimStateGemini", 1);
            Log.println(Log.DEBUG, "Dual", "getSimStateGemini found");
        } catch (ReflectionException e) {
            try {
                helper.simReady1 = readSimReady(context, "getSimState", 0);
                helper.simReady2 = readSimReady(context, "getSimState", 1);
            } catch (ReflectionException ignored) {
            }
        }
        try {
            // These fields are not cleared first, so they keep their values from an earlier
            // getInstance call when both probes throw.
            helper.cellLocation1 = readCellLocation(context, "getCellLocationGemini", 0);
            helper.cellLocation2 = readCellLocation(context, "getCellLocationGemini", 1);
        } catch (ReflectionException e) {
            Log.println(Log.DEBUG, "Dual", "getCellLocationGemini not found");
            try {
                helper.cellLocation1 = readCellLocation(context, "getCellLocationForSlotID", 0);
                helper.cellLocation2 = readCellLocation(context, "getCellLocationForSlotID", 1);
            } catch (ReflectionException ignored) {
                Log.println(Log.DEBUG, "Dual", "getCellLocationForSlotID not found");
            }
        }
        try {
            Object[] managers = new Object[2];
            // The constructor is called with the context and slot 0 or 1. multiSim is set before
            // populateFromSlots runs, so it stays true even if that call fails part way. Any
            // failure, including a missing class, is only printed.
            for (Constructor constructor : Class.forName("android.telephony.MultiSimTelephonyManager").getConstructors()) {
                if (constructor.getParameterTypes().length == 2) {
                    managers[0] = constructor.newInstance(new Object[]{context, 0});
                    managers[1] = constructor.newInstance(new Object[]{context, 1});
                    helper.multiSim = true;
                    populateFromSlots(managers);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instance;
    }

    /**
     * A method that exists but yields no list gives an empty one.
     */
    private static List readNeighboringCells(Context context, String methodName, int slot) throws ReflectionException {
        // Throws ReflectionException when the method is missing or throws, or when its result is
        // not a List.
        List list = Collections.emptyList();
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
        try {
            Object value = invokeSlotMethod(methodName, slot, telephonyManager);
            if (value != null) {
                list = (List) value;
            }
            return list;
        } catch (Exception e) {
            throw new ReflectionException(methodName);
        }
    }

    /**
     * The returned value's text is parsed as an int and compared with SIM_STATE_READY: an equal
     * value gives true, any other number or null gives false, and non-numeric text throws
     * ReflectionException.
     */
    private static boolean readSimReady(Context context, String methodName, int slot) throws ReflectionException {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
        try {
            Object value = invokeSlotMethod(methodName, slot, telephonyManager);
            if (value == null || Integer.parseInt(value.toString()) != TelephonyManager.SIM_STATE_READY) {
                return false;
            }
            return true;
        } catch (Exception e) {
            throw new ReflectionException(methodName);
        }
    }

    /**
     * Returns the value's toString, or null when the method returns null; any failure becomes
     * ReflectionException.
     */
    private static String readSlotString(Context context, String methodName, int slot) throws ReflectionException {
        String result = null;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
        try {
            Object value = invokeSlotMethod(methodName, slot, telephonyManager);
            if (value != null) {
                result = value.toString();
            }
            return result;
        } catch (Exception e) {
            throw new ReflectionException(methodName);
        }
    }

    /**
     * Overwrites the location, readiness and id of both slots from the earlier stages, in order. A
     * failure midway, such as a null SIM state on intValue, leaves the fields written before it
     * changed and propagates to getInstance.
     */
    private static void populateFromSlots(Object[] managers) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        instance.cellLocation1 = (CellLocation) invokeMethod("getCellLocation", managers[0]);
        instance.cellLocation2 = (CellLocation) invokeMethod("getCellLocation", managers[1]);
        int simState1 = ((Integer) invokeMethod("getSimState", managers[0])).intValue();
        int simState2 = ((Integer) invokeMethod("getSimState", managers[1])).intValue();
        DualSimHelper helper = instance;
        helper.simReady1 = TelephonyManager.SIM_STATE_READY == simState1;
        helper.simReady2 = TelephonyManager.SIM_STATE_READY == simState2;
        helper.deviceId1 = (String) invokeMethod("getDeviceId", managers[0]);
        instance.deviceId2 = (String) invokeMethod("getDeviceId", managers[1]);
    }

    public CellLocation getCellLocation1() {
        return this.cellLocation1;
    }

    public CellLocation getCellLocation2() {
        return this.cellLocation2;
    }

    public String getDeviceId1() {
        return this.deviceId1;
    }

    public String getDeviceId2() {
        return this.deviceId2;
    }

    public boolean isDualSim() {
        // Once getDeviceIdGemini succeeds for slot 1, deviceId2 holds text even if that call
        // returned null, so this is then true.
        return this.deviceId2 != null || this.multiSim;
    }

    public boolean isSimReady1() {
        return this.simReady1;
    }

    public boolean isSimReady2() {
        return this.simReady2;
    }

    /**
     * Carries only the method name, so each stage catches one type and moves to its fallback.
     */
    private static class ReflectionException extends Exception {
        public ReflectionException(String message) {
            super(message);
        }
    }
}
