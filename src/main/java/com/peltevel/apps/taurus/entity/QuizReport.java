package com.peltevel.apps.taurus.entity;

import com.peltevel.apps.entity.JacksonEntity;

public class QuizReport extends JacksonEntity {
    /**
     * Keep fixed so previously serialized reports still deserialize.
     */
    private static final long serialVersionUID = 5832642290315974287L;

    // field name is the JSON key
    public String[] s;
}
