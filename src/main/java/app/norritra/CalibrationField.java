/*
 * Lists named calibration values, each with a fixed offset and the boxed Java type of the value
 * stored there.
 */
package app.norritra;

public enum CalibrationField {
    fx_m(76, Float.class),
    fy_m(80, Float.class),
    fx_s(124, Float.class),
    fy_s(128, Float.class),
    cx_m(84, Float.class),
    cy_m(88, Float.class),
    cx_s(132, Float.class),
    cy_s(136, Float.class),
    cx2_m(280, Short.class),
    cy2_m(282, Short.class),
    cx2_s(288, Short.class),
    cy2_s(290, Short.class),
    sx(220, Float.class),
    sy(224, Float.class),
    rx(184, Float.class),
    ry(188, Float.class),
    rz(192, Float.class),
    rvx(172, Float.class),
    rvy(176, Float.class),
    rvz(180, Float.class),
    tx(196, Float.class),
    ty(200, Float.class),
    tz(204, Float.class),
    tx2(304, Float.class),
    ty2(308, Float.class),
    tz2(312, Float.class),
    /**
     * mx and px both use offset 670, and my and py both use 672, so each pair addresses the same
     * position.
     */
    mx(670, Short.class),
    my(672, Short.class),
    px(670, Short.class),
    py(672, Short.class),
    m_sz_h(116, Float.class),
    m_sz_v(120, Float.class),
    s_sz_h(164, Float.class),
    s_sz_v(168, Float.class),
    re_avg(208, Float.class),
    re_avg2(44, Float.class),
    re_max(216, Float.class),
    re_max2(52, Float.class);

    public final int offset;
    /**
     * Every constant uses either Float.class or Short.class; consecutive Float entries sit 4 apart
     * and Short entries 2 apart, matching those types' byte sizes.
     */
    public final Class valueType;

    private CalibrationField(int offset, Class valueType) {
        this.offset = offset;
        this.valueType = valueType;
    }
}
