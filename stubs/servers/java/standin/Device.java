/* Stand-in (not the product's code): one simulated device, a smart plug (bigType KG) or an
 * air-conditioner/IR controller (bigType KGHW). Its state changes on the commands the backend
 * stand-in relays to it, its power is worked out from that state, and it keeps its own energy
 * count per day. It knows nothing of users: the Backend it is bound to hears of every change.
 * For tests: setOnline (power cut), setLoad (what is plugged in), irSignal (a remote's key press
 * during a quick IR identification), setReportsLost (its reports never arrive), addEnergy (use
 * counted before). */
package standin;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class Device {

    /**
     * Days, uptimes and push times: the app reads them with the phone's clock and zone, and the
     * stand-in runs beside the app, so it uses the same default zone.
     */
    static final TimeZone ZONE = TimeZone.getDefault();

    /** AC codes (6 characters): [power][mode][temp 2: 16+n ℃][fan][swing]. */
    static final String[] MODES = {"自动", "制冷", "制热", "除湿", "送风"};
    static final String[] FANS = {"自动风速", "低风", "中风", "高风"};
    static final String[] SWINGS = {"自动风向", "垂直风向", "倾斜风向", "水平风向"};
    static final int MIN_TEMP = 16;
    static final int MAX_TEMP = 32;

    /** What a command did: whether the device took it, and the words for the user. */
    public static class Result {
        public final boolean ok;
        public final String text;

        Result(boolean ok, String text) {
            this.ok = ok;
            this.text = text;
        }
    }

    private final String devId;
    private final String bigType;

    private boolean online = true;
    /** Plug relay (KG), and the code that last switched it ("0" off, "1"/"2" on). */
    private boolean on;
    private String plugCode = "0";
    /** AC state (KGHW); starts off, auto, 24 ℃, auto fan, auto swing. */
    private String inst = "000800";
    /** Watts drawn by what is plugged into the plug while it is on. */
    private float load = 60f;
    private String romVersion = "1.0.0";

    /** Last command taken: actionID, inst, exeTime, sender. */
    private String lastActionId = "";
    private String lastInst = "";
    private String lastExeTime = "";
    private String lastSender = "";

    /** Energy per day (yyyyMMdd, local zone) in kWh, counted from the power at each moment. */
    private final Map<String, Double> energy = new HashMap<String, Double>();
    private long countedUntil = System.currentTimeMillis();
    private long upTime = System.currentTimeMillis();

    /** Quick IR identification running (F0A0 regIrDaRequest). */
    private boolean identifying;
    /** Its reports of executed commands are lost on the way (no N5A0/N0A0 reaches the owner). */
    private boolean reportsLost;

    private Backend backend;

    Device(String devId, String bigType) {
        this.devId = devId;
        this.bigType = bigType;
    }

    public String getDevId() {
        return devId;
    }

    public String getBigType() {
        return bigType;
    }

    synchronized void attach(Backend backend) {
        this.backend = backend;
    }

    synchronized Backend backend() {
        return backend;
    }

    public synchronized boolean isOnline() {
        return online;
    }

    /** Power cut / back: the owner is told with an N0A0 push. */
    public void setOnline(boolean online) {
        Backend b;
        synchronized (this) {
            count();
            this.online = online;
            b = backend;
        }
        if (b != null) {
            b.deviceStatusChanged(this);
        }
    }

    /** A flaky uplink: commands are still taken, but their reports (N5A0, N0A0) never arrive. */
    public synchronized void setReportsLost(boolean lost) {
        this.reportsLost = lost;
    }

    synchronized boolean reportsLost() {
        return reportsLost;
    }

    /** Whether the plug relay, or the AC, is on. */
    public synchronized boolean isOn() {
        return "KGHW".equals(bigType) ? inst.startsWith("1") : on;
    }

    /** The AC's 6-character state (KGHW). */
    public synchronized String getInst() {
        return inst;
    }

    /** Load in watts of the appliance in the plug (used while the plug is on). */
    public synchronized void setLoad(float watts) {
        count();
        this.load = watts;
    }

    public synchronized String getRomVersion() {
        return romVersion;
    }

    synchronized void setRomVersion(String romVersion) {
        this.romVersion = romVersion;
    }

    /** A002 offline, A003 online and off, A004 on. */
    public synchronized String devStatus() {
        if (!online) {
            return "A002";
        }
        return isOn() ? "A004" : "A003";
    }

    /** Watts drawn now, from the state. */
    public synchronized float power() {
        if (!online || !isOn()) {
            return 0f;
        }
        if (!"KGHW".equals(bigType)) {
            return load;
        }
        int mode = digit(inst, 1);
        int temp = MIN_TEMP + Integer.parseInt(inst.substring(2, 4));
        int fan = digit(inst, 4);
        float watts;
        switch (mode) {
            case 1: // 制冷: the lower the set point, the harder it works
                watts = 700f + Math.max(0, 30 - temp) * 60f;
                break;
            case 2: // 制热
                watts = 800f + Math.max(0, temp - 16) * 60f;
                break;
            case 3: // 除湿
                watts = 450f;
                break;
            case 4: // 送风
                watts = 60f;
                break;
            default: // 自动
                watts = 600f + Math.abs(temp - 24) * 50f;
                break;
        }
        return watts + fan * 15f;
    }

    /**
     * Runs one command. KG: actionID "0" off, "1"/"2" on, inst empty. KGHW: actionID "6" and a
     * 6-character inst, or a relative inst T+1/T-1/T+2/T-2/F+1/F-1; "0"/"1"/"2" with an empty
     * inst switch the AC off/on keeping its settings. An offline device takes nothing.
     */
    public Result execute(String actionId, String cmd, String exeTime, String sender) {
        Result result;
        synchronized (this) {
            if (!online) {
                return new Result(false, "设备不在线");
            }
            count();
            actionId = actionId == null ? "" : actionId;
            cmd = cmd == null ? "" : cmd.trim();
            if ("KGHW".equals(bigType)) {
                result = executeAc(actionId, cmd);
            } else {
                result = executePlug(actionId, cmd);
            }
            if (result.ok) {
                if ("KGHW".equals(bigType)) {
                    lastActionId = "6";
                    lastInst = inst;
                } else {
                    lastActionId = plugCode;
                    lastInst = "";
                }
                lastExeTime = exeTime == null ? "" : exeTime;
                lastSender = sender == null ? "" : sender;
                upTime = System.currentTimeMillis();
            }
        }
        return result;
    }

    private Result executePlug(String actionId, String cmd) {
        String code = cmd.length() == 1 ? cmd : actionId;
        if ("0".equals(code)) {
            on = false;
            plugCode = code;
            return new Result(true, "已关闭");
        } else if ("1".equals(code) || "2".equals(code)) {
            on = true;
            plugCode = code;
            return new Result(true, "已打开");
        }
        return new Result(false, "无法识别的指令");
    }

    private Result executeAc(String actionId, String cmd) {
        if (cmd.length() == 0 || cmd.length() == 1) {
            String code = cmd.length() == 1 ? cmd : actionId;
            if ("0".equals(code)) {
                inst = "0" + inst.substring(1);
            } else if ("1".equals(code) || "2".equals(code)) {
                inst = "1" + inst.substring(1);
            } else {
                return new Result(false, "无法识别的指令");
            }
            return new Result(true, describeAc());
        }
        if (cmd.length() == 6 && cmd.matches("[0-9F]{6}")) {
            if (cmd.charAt(0) != '1') {
                // off: a code such as "0FFFFF" keeps the settings
                inst = "0" + inst.substring(1);
                return new Result(true, describeAc());
            }
            String mode = cmd.charAt(1) == 'F' ? inst.substring(1, 2) : cmd.substring(1, 2);
            String temp = cmd.charAt(2) == 'F' ? inst.substring(2, 4) : cmd.substring(2, 4);
            String fan = cmd.charAt(4) == 'F' ? inst.substring(4, 5) : cmd.substring(4, 5);
            String swing = cmd.charAt(5) == 'F' ? inst.substring(5, 6) : cmd.substring(5, 6);
            if (digit(mode, 0) >= MODES.length || Integer.parseInt(temp) > MAX_TEMP - MIN_TEMP
                    || digit(fan, 0) >= FANS.length || digit(swing, 0) >= SWINGS.length) {
                return new Result(false, "无法识别的指令");
            }
            inst = "1" + mode + temp + fan + swing;
            return new Result(true, describeAc());
        }
        if (cmd.matches("[TF][+-][12]")) {
            if (!inst.startsWith("1")) {
                return new Result(false, "空调未开启");
            }
            int step = Integer.parseInt(cmd.substring(2)) * ('+' == cmd.charAt(1) ? 1 : -1);
            if (cmd.charAt(0) == 'T') {
                int temp = Integer.parseInt(inst.substring(2, 4)) + MIN_TEMP;
                int next = Math.max(MIN_TEMP, Math.min(MAX_TEMP, temp + step));
                if (next == temp) {
                    return new Result(false, step > 0 ? "已到最高温度" : "已到最低温度");
                }
                inst = inst.substring(0, 2) + String.format(Locale.US, "%02d", next - MIN_TEMP) + inst.substring(4);
            } else {
                int fan = digit(inst, 4);
                int next = Math.max(1, Math.min(FANS.length - 1, fan + step));
                if (next == fan) {
                    return new Result(false, step > 0 ? "已到最大风量" : "已到最小风量");
                }
                inst = inst.substring(0, 4) + next + inst.substring(5);
            }
            return new Result(true, describeAc());
        }
        return new Result(false, "无法识别的指令");
    }

    /**
     * Sends the code of a key of a generic IR panel (a TV, a fan...) through the IR emitter. The
     * appliance's own state is not seen by the device.
     */
    public Result sendIr(String code, String label) {
        synchronized (this) {
            if (!online) {
                return new Result(false, "设备不在线");
            }
            if (code == null || code.trim().length() == 0) {
                return new Result(false, "无法识别的指令");
            }
            upTime = System.currentTimeMillis();
            return new Result(true, "已发送：" + (label == null || label.length() == 0 ? code : label));
        }
    }

    /** e.g. "空调已开启：制冷 26℃ 自动风速 自动风向". */
    synchronized String describeAc() {
        if (!inst.startsWith("1")) {
            return "空调已关闭";
        }
        return String.format(Locale.CHINA, "空调已开启：%s %d℃ %s %s", MODES[digit(inst, 1)],
                MIN_TEMP + Integer.parseInt(inst.substring(2, 4)), FANS[digit(inst, 4)], SWINGS[digit(inst, 5)]);
    }

    /** The last command taken: {actionID, inst, exeTime, sender}. */
    synchronized String[] lastCommand() {
        return new String[]{lastActionId, lastInst, lastExeTime, lastSender};
    }

    /** The state as the app keeps it: the AC's 6 characters, or the plug's one-character code. */
    synchronized String stateInst() {
        if ("KGHW".equals(bigType)) {
            return inst;
        }
        return plugCode;
    }

    synchronized boolean isIdentifying() {
        return identifying;
    }

    synchronized void setIdentifying(boolean identifying) {
        this.identifying = identifying;
    }

    /**
     * A remote control key press reaches the device's IR receiver. During a quick identification
     * the device recognises the code set infraTypeID and the owner gets an N1A0 push; otherwise
     * the press is ignored. Returns whether it was taken.
     */
    public boolean irSignal(String infraTypeID) {
        Backend b;
        synchronized (this) {
            if (!identifying || !online) {
                return false;
            }
            identifying = false;
            b = backend;
        }
        if (b != null) {
            b.deviceIdentified(this, infraTypeID);
        }
        return true;
    }

    /** Time of the last state change or measurement, yyyyMMddHHmmss (local zone). */
    synchronized String upTime() {
        return format("yyyyMMddHHmmss", upTime);
    }

    /** kWh used on a day (yyyyMMdd, local zone), up to now. */
    public synchronized double energy(String day) {
        count();
        Double e = energy.get(day);
        return e == null ? 0d : e;
    }

    /** Readings from before (e.g. yesterday's use): adds kWh to a day (yyyyMMdd, local zone). */
    public synchronized void addEnergy(String day, double kWh) {
        count();
        Double e = energy.get(day);
        energy.put(day, (e == null ? 0d : e) + kWh);
    }

    /** Adds the energy used since the last count, split at midnight. */
    private void count() {
        long now = System.currentTimeMillis();
        float watts = power();
        long from = countedUntil;
        while (from < now) {
            Calendar c = Calendar.getInstance(ZONE);
            c.setTimeInMillis(from);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            c.add(Calendar.DAY_OF_MONTH, 1);
            long to = Math.min(now, c.getTimeInMillis());
            String day = format("yyyyMMdd", from);
            Double e = energy.get(day);
            energy.put(day, (e == null ? 0d : e) + watts * (to - from) / 3600000d / 1000d);
            from = to;
        }
        countedUntil = now;
    }

    static String format(String pattern, long time) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(ZONE);
        return f.format(new Date(time));
    }

    private static int digit(String s, int index) {
        return s.charAt(index) - '0';
    }
}
