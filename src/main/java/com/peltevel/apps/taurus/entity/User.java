/*
 * Groups two JacksonEntity types: Salt carries sid and salt, and Register carries uid and errStr;
 * the outer class itself has no fields.
 */
package com.peltevel.apps.taurus.entity;

import com.peltevel.apps.entity.JacksonEntity;

public class User {
    public static class Salt extends JacksonEntity {
        private static final long serialVersionUID = 8839926868507279021L;

        public String sid;
        public String salt;
    }

    public static class Register extends JacksonEntity {
        private static final long serialVersionUID = -372945879959513362L;

        public String uid;
        public String errStr;
    }
}
