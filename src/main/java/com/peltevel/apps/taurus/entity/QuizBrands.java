package com.peltevel.apps.taurus.entity;

import com.peltevel.apps.entity.JacksonEntity;

/**
 * 题目的答案数据
 */
public class QuizBrands extends JacksonEntity {

    /**
     * Changing this value breaks reading instances serialized with the old one.
     */
    private static final long serialVersionUID = 430230766838608091L;

    // field name is the JSON key
    public int[] l;
}
