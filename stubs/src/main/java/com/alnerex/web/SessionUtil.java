package com.alnerex.web;

import com.alnerex.plat.vo.UserInfo;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Stand-in for the platform's sign-in (not available here): the current request's header
 * X-User-Id names the user, an admin when its header X-User-Admin is true.
 */
public class SessionUtil {

    /**
     * Null when nobody is signed in: no header, or no current request.
     */
    public static UserInfo getCurrentUser() {
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        if (!(attributes instanceof ServletRequestAttributes)) {
            return null;
        }
        HttpServletRequest request = ((ServletRequestAttributes) attributes).getRequest();
        String id = request.getHeader("X-User-Id");
        if (StringUtils.isBlank(id)) {
            return null;
        }
        return new UserInfo(id, "true".equalsIgnoreCase(request.getHeader("X-User-Admin")));
    }
}
