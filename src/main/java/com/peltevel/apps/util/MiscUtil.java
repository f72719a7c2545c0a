/*
 * Checks email text against a pattern and merges argument lists, expanding a JSON array string
 * into its elements.
 */
package com.peltevel.apps.util;

import com.peltevel.apps.AppException;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class MiscUtil {

    /**
     * <p>
     * 判定是否为有效邮箱地址
     * </p>
     *
     * @param email 需要判定的邮箱地址
     * @return true: 有效的邮箱地址
     */
    public static boolean isEmail(String email) {
        String expression = "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$";
        return Pattern.compile(expression, Pattern.CASE_INSENSITIVE).matcher(email).matches();
    }

    /**
     * <p>
     * 合并两组参数，以备其他方法调用。
     * </p>
     * 第一组参数为单个参数或Json数组文本，第二组参数为{@link Object} 数组。
     *
     * @param params        第一组参数
     * @param specialParams 第二组参数
     * @return {@link Object} 数组
     */
    public static Object[] mergeParams(String params, Object... specialParams) {
        List list = new ArrayList<>(0);
        // "[1,2]" becomes two elements. If the text looks like an array but is not valid JSON, the
        // error is logged and nothing from params is kept. Any other non-blank text becomes one
        // element.
        if (StringUtils.startsWith(params, "[") && StringUtils.endsWith(params, "]")) {// params是数组
            try {
                list = JsonUtil.parseJsonToList(params);
            } catch (AppException e) {
                Logger.e(MiscUtil.class, "合并参数时发生异常。");
            }
        } else if (StringUtils.isNotBlank(params)) {
            list.add(params);
        }

        if (specialParams == null) {
            specialParams = new Object[0];
        }

        // specialParams come first: ("[1,2]", "a") yields {"a", 1, 2}.
        Object[] objArr = new Object[specialParams.length + list.size()];
        System.arraycopy(specialParams, 0, objArr, 0, specialParams.length);
        for (int i = 0; i < list.size(); i++) {
            objArr[specialParams.length + i] = list.get(i);
        }
        return objArr;
    }
}
