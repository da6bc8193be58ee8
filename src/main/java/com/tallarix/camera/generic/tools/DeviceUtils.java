/*
 * Writes diagnostic text files that describe device parameters. dumpDeviceParams writes one
 * comma-separated row per parameter of a Device, while dumpParamDetails writes a parameter's
 * value, walking array parameters entry by entry and recursing into each entry's sub-parameters.
 * The two private lookup helpers render numeric type and constraint codes as names, and I/O errors
 * are printed rather than thrown.
 */
package com.tallarix.camera.generic.tools;

import com.tallarix.gear.device.Device;
import com.tallarix.gear.param.Constraint;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParamTable;
import com.tallarix.gear.param.structs.ISubParam;
import com.tallarix.gear.param.structs.SubParam;
import com.tallarix.gear.param.structs.SubParamParent;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;

public class DeviceUtils {
    private static final String SEP = ",";

    private DeviceUtils() {
	    // Utility
    }

    /**
     * Turns a parameter type code into its label for the Type column; a code without a case falls
     * through to its decimal text, so 3 prints as "3".
     */
    private static String paramTypeToString(int pType) {
	    String out;
	    switch (pType) {
	    case 2:
	        out = "INT16";
	        break;
	    case 4:
	        out = "INT32_PARAM";
	        break;
	    case 6:
	        out = "FLOAT32";
	        break;
	    case 7:
	        out = "STRING";
	        break;
	    case 10:
	        out = "STRUCT";
	        break;
	    case 12:
	        out = "INT16_ARRAY";
	        break;
	    case 14:
	        out = "INT32_ARRAY";
	        break;
	    case 16:
	        out = "FLOAT32_ARRAY";
	        break;
	    case 17:
	        out = "STRING_ARRAY";
	        break;
	    case 18:
	        out = "BINARY";
	        break;
	    case 26:
	        out = "STRUCT_ARRAY";
	        break;
	    default:
	        out = Integer.toString(pType);
	    }
	    return out;
	}

    /**
     * Works the same way for constraint codes; the cases are not in numeric order, and an unlisted
     * code such as 7 is written as its number.
     */
    private static String constraintTypeToString(int cType) {
	    String out;
	    switch (cType) {
	    case 0:
	        out = "UNCONSTRAINED";
	        break;
	    case 1:
	        out = "RANGE";
	        break;
	    case 2:
	        out = "CHOICE";
	        break;
	    case 3:
	        out = "CHOICE_LONG";
	        break;
	    case 4:
	        out = "STRING";
	        break;
	    case 5:
	        out = "RANGE_STEP";
	        break;
	    case 10:
	        out = "ALARM_TABLE";
	        break;
	    case 11:
	        out = "EXTERNAL";
	        break;
	    case 12:
	        out = "UNKNOWN";
	        break;
	    case 6:
	        out = "STRING_STRING_CHOICE";
	        break;
	    case 14:
	        out = "ID_REF";
	        break;
	    case 13:
	        out = "PARAM_OPTIONS";
	        break;
	    case 16:
	        out = "PARAM_MAP";
	        break;
	    case 15:
	        out = "STRUCT";
	        break;    
	    default:
	        out = Integer.toString(cType);
	    }

	    return out;
	}

	public static void dumpDeviceParams(Device d, String filePath) {
	    ParamTable params = d.getParams();
	    File f = new File(filePath);
	    // FileWriter replaces any existing file at the path, and try-with-resources closes the
	    // writer after the footer or after an exception.
	    try (final BufferedWriter writer = new BufferedWriter(new FileWriter(f))) {
	        writer.write("Found " + params.size() + " params\n");
	        writer.write("OID" + SEP + "Name" + SEP + "Type" + SEP + "Access" + SEP + "WidgetHint" + SEP + "ConstraintType" + "\n");
	        Iterator<?> iterator = params.iterator();
	        int pCount = 0;
	        while (iterator.hasNext()) {
	            Param<?> p = (Param<?>) iterator.next();
	            System.out.print("Param " + p.getOid().toString());
	            StringBuilder sb = new StringBuilder();
	            sb.append(p.getOid().toString() + SEP);
	            sb.append(p.getName().toString() + SEP);
	            sb.append(paramTypeToString(p.getType()) + SEP);
	            sb.append(p.getAccess() + SEP);
	            sb.append(p.getWidgetHintString() + SEP);
	            Constraint c = p.getConstraint();
	            // A parameter without a constraint gets the literal NULL in the ConstraintType
	            // column, so every row keeps the same column count.
	            if (c != null) {
	                sb.append(constraintTypeToString(c.getType()) + SEP);
	            } else {
	                sb.append("NULL" + SEP);
	            }
	            writer.write(sb.toString() + "\n");
	            pCount++;
	        }
	        // The footer reports the rows the loop actually wrote, whereas the header reports
	        // params.size().
	        String result = "Wrote " + pCount + " params";
	        writer.write(result);
	    } catch (IOException e) {
	        // An IOException is printed and swallowed, which leaves a partial file and gives the
	        // caller no signal.
	        e.printStackTrace();
	    } 
	}

	public static void dumpParamDetails(Param<?> p, String filePath) {
	    File f = new File(filePath);
	    try (final BufferedWriter writer = new BufferedWriter(new FileWriter(f))) {
	        dumpParamDetails(p, writer);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}

	/**
	 * An array parameter writes a header line and then, for each entry, recurses into every
	 * sub-parameter with the same writer, so nested arrays write their lines in walk order; any
	 * other parameter writes a single "oid: value" line.
	 */
	private static void dumpParamDetails(Param<?> p, BufferedWriter writer) {
	    try {
	        if (p.isArrayParameter()) {
	            writer.write(p.getOid().toString() + ": Array with " + p.getElementCount()+ " entries.\n");
	            int numSubParams = p.getElementCount();
	            for(int index = 0; index < numSubParams; index++) {
	                // Each array element is cast to SubParamParent and each of its sub-parameters
	                // to SubParam; any other type throws ClassCastException.
	                SubParamParent sp = (SubParamParent) p.getValue(index);
	                writer.write("Entry " + index + "\n");
	                ISubParam subParams[] = sp.getSubParams();
	                for (ISubParam subp : subParams) {
	                    SubParam subParam = (SubParam) subp;
	                    Param<?> sub = subParam.getParam();
	                    dumpParamDetails(sub, writer);
	                }
	            }
	        } else {
	            writer.write(p.getOid().toString() + ": " + p.getValueAsString() + "\n");
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	}

}
