/*
 * Groups device codes under a group name such as the network, database, hex or global cache
 * groups; CodesTypeConverter reads and writes its XML form rather than field annotations. The code
 * list is created lazily, and clone deep-copies every code.
 */
package com.lanrozo.data.device;

import com.lanrozo.data.converter.CodesTypeConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

/**
 * The group Code Type of Device.
 */
@Root(name = "CodesType")
@Convert(CodesTypeConverter.class)
public class CodesType implements Cloneable {

    public final static String NETWORK_CODE = "Network Codes";
    public final static String DATABASE_CODE = "Database Codes";
    public final static String HEX_CODE = "Hex Codes";
    public final static String GLOBAL_CAHCE = "Global Cache Codes";

    private List<Code> codes;

    private String name;

    public CodesType() {

    }

    public CodesType(String name, List<Code> codes) {
        this.name = name;
        this.codes = codes;
    }

    /**
     * Returns an immutable empty list while none exists, so new codes must go through addCode,
     * which creates the list on first use.
     */
    public List<Code> getCodes() {
        if (codes == null)
            return Collections.emptyList();
        return codes;
    }

    public void addCode(Code code) {
        if (codes == null)
            codes = new ArrayList<>();
        codes.add(code);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public CodesType clone() {
        List<Code> clonedCodes = new ArrayList<>(getCodes().size());
        for (Code code : getCodes()) {
            clonedCodes.add(code.clone());
        }

        return new CodesType(new String(name), clonedCodes);
    }
}
