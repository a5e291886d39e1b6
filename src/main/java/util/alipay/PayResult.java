/*
 * Splits a raw payment result of the form key={value};key={value} into three fields. The
 * constructor fills them once through getValue, the getters expose them, and toString rebuilds the
 * same form. An empty input or a missing key leaves a field as an empty string, never null.
 */
package util.alipay;

import android.text.TextUtils;

/**
 * 解析支付结果：resultStatus={...};memo={...};result={...}
 */
public class PayResult {
    private String resultStatus = "";
    private String result = "";
    private String memo = "";

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        resultStatus = getValue(rawResult, "resultStatus");
        memo = getValue(rawResult, "memo");
        result = getValue(rawResult, "result");
    }

    /**
     * 取 key={value} 中的 value；value 到下一个 "};" 为止（最后一项到最后一个 "}"）
     */
    private static String getValue(String raw, String key) {
        String prefix = key + "={";
        int start = -1;
        // 只认开头或 ';' 之后的 key
        int from = 0;
        while (from <= raw.length()) {
            int i = raw.indexOf(prefix, from);
            if (i < 0) {
                break;
            }
            // A match counts only at the very start or right after ';'. With raw
            // "xresultStatus={1};resultStatus={9000}", the hit at index 1 is skipped because 'x'
            // comes before it, and the hit at 18 is taken.
            if (i == 0 || raw.charAt(i - 1) == ';') {
                start = i + prefix.length();
                break;
            }
            from = i + 1;
        }
        if (start < 0) {
            return "";
        }
        // The value ends at the first "};" after it. The last pair has no such mark, so the final
        // '}' closes it. An end before start, meaning no brace after the value, yields an empty
        // string.
        int end = raw.indexOf("};", start);
        if (end < 0) {
            end = raw.lastIndexOf('}');
        }
        if (end < start) {
            return "";
        }
        return raw.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
