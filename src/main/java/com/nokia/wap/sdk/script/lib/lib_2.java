package com.nokia.wap.sdk.script.lib;

import com.nokia.wap.sdk.script.WSIntVal;
import com.nokia.wap.sdk.script.WSStringVal;
import com.nokia.wap.sdk.script.WSVMInterface;
import com.nokia.wap.sdk.script.WSVal;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * The String library functions. Arguments are converted by the automatic conversion rules (a Float
 * index goes through Float.int), and any argument that does not convert gives INVALID.
 */
public class lib_2 {

    private static String[] fnames = { "length", "isEmpty", "charAt",
                                       "subString", "find", "replace",
                                       "elements", "elementAt", "removeAt",
                                       "replaceAt", "insertAt", "squeeze",
                                       "trim", "compare", "toString",
                                       "format"
                                     };

    private static final String WHITESPACE = "\t\n\u000b\f\r ";

    public static String[] getFunctionNames() {
        return fnames;
    }

    /**
     * String form of a value, or null when it has none.
     */
    private static String str(WSVal v) {
        WSVal s = v.toStringVal();
        return s.isInvalid() ? null : s.toString();
    }

    /**
     * Integer form of an index value, or null when it has none.
     */
    private static Integer num(WSVal v) {
        WSVal i = v.isFloat() ? v._int() : v.toIntVal();
        return i.isInvalid() ? null : Integer.valueOf(((WSIntVal) i).getVal());
    }

    /**
     * Elements of s separated by the first character of sep; null when sep is empty.
     */
    private static List split(String s, String sep) {
        if (sep.length() == 0) return null;
        List list = new ArrayList();
        int start = 0, end;
        while ((end = s.indexOf(sep.charAt(0), start)) != -1) {
            list.add(s.substring(start, end));
            start = end + 1;
        }
        list.add(s.substring(start));
        return list;
    }

    private static String join(List list, String sep) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) b.append(sep.charAt(0));
            b.append(list.get(i));
        }
        return b.toString();
    }

    /**
     * Index clamped to the first and last element.
     */
    private static int clamp(int i, List list) {
        return Math.max(0, Math.min(i, list.size() - 1));
    }

    public static WSVal length(WSVMInterface vm) {
        String s = str(vm.popStack());
        if (s == null) return WSVal.INVALID;
        return new WSIntVal(s.length());
    }

    public static WSVal isEmpty(WSVMInterface vm) {
        String s = str(vm.popStack());
        if (s == null) return WSVal.INVALID;
        return s.length() == 0 ? WSVal.TRUE : WSVal.FALSE;
    }

    /**
     * An index outside the string gives an empty string.
     */
    public static WSVal charAt(WSVMInterface vm) {
        Integer i = num(vm.popStack());
        String s = str(vm.popStack());
        if (s == null || i == null) return WSVal.INVALID;
        int n = i.intValue();
        if (n < 0 || n >= s.length()) return new WSStringVal("");
        return new WSStringVal(s.substring(n, n + 1));
    }

    /**
     * A negative start counts as 0, and the length is cut at the end of the string.
     */
    public static WSVal subString(WSVMInterface vm) {
        Integer len = num(vm.popStack());
        Integer start = num(vm.popStack());
        String s = str(vm.popStack());
        if (s == null || start == null || len == null) return WSVal.INVALID;
        int b = Math.max(0, start.intValue());
        if (len.intValue() <= 0 || b >= s.length()) return new WSStringVal("");
        return new WSStringVal(s.substring(b, (int) Math.min((long) b + len.intValue(), s.length())));
    }

    public static WSVal find(WSVMInterface vm) {
        String sub = str(vm.popStack());
        String s = str(vm.popStack());
        if (s == null || sub == null || sub.length() == 0) return WSVal.INVALID;
        return new WSIntVal(s.indexOf(sub));
    }

    public static WSVal replace(WSVMInterface vm) {
        String newSub = str(vm.popStack());
        String oldSub = str(vm.popStack());
        String s = str(vm.popStack());
        if (s == null || oldSub == null || newSub == null || oldSub.length() == 0)
            return WSVal.INVALID;
        return new WSStringVal(s.replace(oldSub, newSub));
    }

    /**
     * An empty string holds one (empty) element.
     */
    public static WSVal elements(WSVMInterface vm) {
        String sep = str(vm.popStack());
        String s = str(vm.popStack());
        if (s == null || sep == null || sep.length() == 0) return WSVal.INVALID;
        return new WSIntVal(split(s, sep).size());
    }

    public static WSVal elementAt(WSVMInterface vm) {
        String sep = str(vm.popStack());
        Integer i = num(vm.popStack());
        String s = str(vm.popStack());
        if (s == null || i == null || sep == null || sep.length() == 0) return WSVal.INVALID;
        List list = split(s, sep);
        return new WSStringVal((String) list.get(clamp(i.intValue(), list)));
    }

    public static WSVal removeAt(WSVMInterface vm) {
        String sep = str(vm.popStack());
        Integer i = num(vm.popStack());
        String s = str(vm.popStack());
        if (s == null || i == null || sep == null || sep.length() == 0) return WSVal.INVALID;
        List list = split(s, sep);
        list.remove(clamp(i.intValue(), list));
        return new WSStringVal(join(list, sep));
    }

    public static WSVal replaceAt(WSVMInterface vm) {
        String sep = str(vm.popStack());
        Integer i = num(vm.popStack());
        String elem = str(vm.popStack());
        String s = str(vm.popStack());
        if (s == null || elem == null || i == null || sep == null || sep.length() == 0)
            return WSVal.INVALID;
        List list = split(s, sep);
        list.set(clamp(i.intValue(), list), elem);
        return new WSStringVal(join(list, sep));
    }

    /**
     * An index past the last element appends; an empty string gives the element alone.
     */
    public static WSVal insertAt(WSVMInterface vm) {
        String sep = str(vm.popStack());
        Integer i = num(vm.popStack());
        String elem = str(vm.popStack());
        String s = str(vm.popStack());
        if (s == null || elem == null || i == null || sep == null || sep.length() == 0)
            return WSVal.INVALID;
        if (s.length() == 0) return new WSStringVal(elem);
        List list = split(s, sep);
        list.add(Math.max(0, Math.min(i.intValue(), list.size())), elem);
        return new WSStringVal(join(list, sep));
    }

    /**
     * Each run of white space is cut to its first character.
     */
    public static WSVal squeeze(WSVMInterface vm) {
        String s = str(vm.popStack());
        if (s == null) return WSVal.INVALID;
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (WHITESPACE.indexOf(c) == -1 || i == 0 || WHITESPACE.indexOf(s.charAt(i - 1)) == -1)
                b.append(c);
        }
        return new WSStringVal(b.toString());
    }

    public static WSVal trim(WSVMInterface vm) {
        String s = str(vm.popStack());
        if (s == null) return WSVal.INVALID;
        int b = 0, e = s.length();
        while (b < e && WHITESPACE.indexOf(s.charAt(b)) != -1) b++;
        while (e > b && WHITESPACE.indexOf(s.charAt(e - 1)) != -1) e--;
        return new WSStringVal(s.substring(b, e));
    }

    /**
     * Returns -1, 0 or 1.
     */
    public static WSVal compare(WSVMInterface vm) {
        String s2 = str(vm.popStack());
        String s1 = str(vm.popStack());
        if (s1 == null || s2 == null) return WSVal.INVALID;
        return new WSIntVal(Integer.signum(s1.compareTo(s2)));
    }

    /**
     * Unlike the automatic conversion, an invalid value gives the string "invalid".
     */
    public static WSVal toString(WSVMInterface vm) {
        WSVal v = vm.popStack();
        return new WSStringVal(v.isInvalid() ? v.toString() : str(v));
    }

    /**
     * Formats the value by the first specifier %[width][.precision]type (type d, f or s); later
     * specifiers are dropped and %% gives %. An illegal specifier or value gives INVALID.
     */
    public static WSVal format(WSVMInterface vm) {
        WSVal value = vm.popStack();
        String f = str(vm.popStack());
        if (f == null) return WSVal.INVALID;
        StringBuffer b = new StringBuffer();
        boolean used = false;
        for (int i = 0; i < f.length(); i++) {
            char c = f.charAt(i);
            if (c != '%') {
                b.append(c);
                continue;
            }
            if (++i < f.length() && f.charAt(i) == '%') {
                b.append('%');
                continue;
            }
            int w = i;
            while (i < f.length() && Character.isDigit(f.charAt(i))) i++;
            int width = i > w ? Integer.parseInt(f.substring(w, i)) : 0;
            int precision = -1;
            if (i < f.length() && f.charAt(i) == '.') {
                int p = ++i;
                while (i < f.length() && Character.isDigit(f.charAt(i))) i++;
                precision = i > p ? Integer.parseInt(f.substring(p, i)) : 0;
            }
            if (i >= f.length() || "dfs".indexOf(f.charAt(i)) == -1) return WSVal.INVALID;
            if (used) continue;
            used = true;
            String out = formatValue(value, f.charAt(i), precision);
            if (out == null) return WSVal.INVALID;
            for (int n = out.length(); n < width; n++) b.append(' ');
            b.append(out);
        }
        return new WSStringVal(b.toString());
    }

    private static String formatValue(WSVal value, char type, int precision) {
        if (type == 's') {
            String s = str(value);
            return (s == null || precision < 0 || precision >= s.length()) ? s : s.substring(0, precision);
        }
        if (type == 'd') {
            Integer i = num(value);
            if (i == null) return null;
            if (precision == 0 && i.intValue() == 0) return "";
            String digits = Long.toString(Math.abs((long) i.intValue()));
            while (digits.length() < precision) digits = "0" + digits;
            return (i.intValue() < 0 ? "-" : "") + digits;
        }
        WSVal v = value.toFloatVal();
        if (v.isInvalid()) return null;
        return new BigDecimal(v.toString()).setScale(precision < 0 ? 6 : precision,
                                                     RoundingMode.HALF_UP).toPlainString();
    }
}
