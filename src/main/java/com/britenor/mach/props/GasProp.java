/*
 * Looks up a gas by name, checks its temperature against the range of that gas's table, and
 * returns enthalpy, specific heat, internal energy and molecular weight in a GasProperties holder.
 * The gas's position in MachLib.molecules picks a row in two parallel tables, htab and cptab,
 * whose columns step 100 K from 0 K. gasprop interpolates linearly between neighbouring columns
 * and converts the calorie-based table units to joules per kilogram-mole. Two gases use a constant
 * specific heat instead, because their rows are empty. A problem is reported as a numeric err code
 * in the result, as text appended to the caller's notes list and, for range and gas errors, as a
 * SEVERE log entry through the mediator.
 */
package com.britenor.mach.props;

import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachLib;

import java.util.List;
import java.util.logging.Level;

import lombok.Data;
import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle(baseName="MachBundle")
public class GasProp {
    /**
     * Values gasprop stores in GasProperties.err: 1 for an unknown gas, 3 for a temperature
     * outside the gas's range and 5 for both. A NaN temperature gets 10, which has no constant
     * here, and success gets 0.
     */
    static final public int GAS_INVALID=1;
    static final public int TEMP_INVALID=3;
    static final public int TEMP_AND_GAS_INVALID=5;
    /**
     * Enthalpy per gas in kcal/gram-mole, the unit named by CONVERT_H and removed by the 4184*1000
     * factor in gasprop. The row index is the gas's position in MachLib.molecules and column i
     * holds the value at i*100 K, so 41-entry rows span 0 to 4000 K and 11-entry rows span 0 to
     * 1000 K, matching the limits gasprop enforces. Rows 0, 11 and 18 are empty: gases 0 and 11
     * are computed from a constant specific heat, and gas 18 is rejected before any lookup.
     */
    static final private double[][] htab = {
            new double[] {},                                                                             // gas 0 not used
            new double[] {58.989,59.517,60.074,60.607,61.125,61.635,62.141,62.645,63.147,63.649,
                    64.149,64.648,65.148,65.646,66.145,66.643,67.141,67.639,68.137,68.635,
                    69.133,69.631,70.123,70.626,71.124,71.623,72.121,72.620,73.119,73.619,
                    74.119,74.620,75.121,75.623,76.126,76.630,77.134,77.640,78.146,78.654,
                    79.162},
            new double[] {112.520,113.017,113.513,114.010,114.507,115.004,115.501,115.997,116.494,116.991,
                    117.488,117.985,118.482,118.978,119.475,119.972,120.469,120.966,121.462,121.959,
                    122.456,122.953,123.450,123.947,124.445,124.942,125.440,125.939,126.438,126.937,
                    127.438,127.940,128.442,128.947,129.452,129.960,130.470,130.981,131.496,132.013,
                    132.532},
            new double[] {0.000,0.759,1.362,2.037,2.731,3.430,4.130,4.832,5.538,6.250,
                    6.968,7.694,8.428,9.172,9.926,10.692,11.470,12.257,13.054,13.860, 
                    14.675,15.499,16.331,17.170,18.017,18.872,19.732,20.599,21.472,22.350,
                    23.234,24.122,25.016,25.915,26.818,27.727,28.640,29.559,30.481,31.409, 
                    32.341},
            new double[] {9.273,9.927,10.673,11.393,12.104,12.800,13.514,14.222,14.933,15.652,
                    16.380,17.119,17.868,18.629,19.400,20.182,20.973,21.774,22.584,23.401,
                    24.226,25.058,25.897,26.741,27.591,28.446,29.306,30.171,31.039,31.912,
                    32.788,33.668,34.551,35.437, 36.326,37.218,38.112,39.009,39.909,40.811, 
                    41.715},
            new double[] {-27.200,-26.507,-25.811,-25.115,-24.417,-23.711,-22.991,-22.255,-21.501,-20.731,
                    -19.945,-19.145,-18.334,-17.512,-16.682,-15.843,-14.998,-14.148,-13.292,-12.431,
                    -11.567,-10.698,-9.827,-8.953,-8.076,-7.197,-6.315,-5.432,-4.546,-3.659,
                    -2.771,-1.880,-0.989,-0.096,0.799,1.694,2.591,3.489,4.388,5.288, 
                    6.188},
            new double[] {21.456,22.202,22.948,23.666,24.380,25.101,25.839,26.595,27.369,28.160,
                    28.966,29.784,30.613,31.451,32.297,33.149,34.007,34.870,35.737,36.608,
                    37.482,38.359,39.240,40.122,41.007,41.894,42.782,43.673,44.564,45.458,
                    46.353,47.249,48.146,49.045,49.944,50.845,51.747,52.650,53.553,54.458, 
                    55.363},
            new double[] {0.000,0.694,1.390,2.088,2.799,3.530,4.285,5.063,5.861,6.675,
                    7.502,8.341,9.189,10.046,10.910,11.781,12.658,13.540,14.429,15.324,
                    16.224,17.129,18.041,18.957,19.879,20.807,21.739,22.677,23.620,24.568,
                    25.521,26.478,27.440,28.406,29.377,30.351,31.329,32.311,33.296,34.284, 
                    35.276},
            new double[] {-57.103,-56.317,-55.520,-54.721,-53.911,-53.082,-52.227,-51.346,-50.436,-49.496,
                    -48.527,-47.526,-46.496,-45.438,-44.352,-43.241,-42.106,-40.949,-39.772,-38.576,
                    -37.363,-36.134,-34.890,-33.633,-32.364,-31.083,-29.791,-28.490,-27.180,-25.861,
                    -24.535,-23.201,-21.860,-20.513,-19.159,-17.800,-16.436,-15.067,-13.693,-12.314, 
                    -10.931},
            new double[] {-93.965,-93.270,-92.543,-91.711,-90.769,-89.740,-88.640,-87.482,-86.274,-85.025,
                    -83.743,-82.431,-81.095,-79.739,-78.365,-76.977,-75.575,-74.162,-72.740,-71.309,
                    -69.870,-68.424,-66.972,-65.515,-64.053,-62.586,-61.114,-59.639,-58.160,-56.678,
                    -55.192,-53.703,-52.212,-50.717,-49.220,-47.721,-46.219,-44.715,-43.209,-41.700, 
                    -40.189},
            new double[] {0.000,0.693,1.389,2.085,2.782,3.485,4.197,4.925,5.668,6.427,
                    7.201,7.989,8.790,9.601,10.422,11.251,12.087,12.930,13.779,14.632,
                    15.490,16.352,17.218,18.087,18.958,19.833,20.710,21.589,22.470,23.352,
                    24.237,25.123,26.011,26.901,27.791,28.683,29.577,30.471,31.367,32.263, 
                    33.161},
            new double[] {},
            new double[] {-15.991,-15.196,-14.400,-13.579,-12.672,-11.635,-10.457,-9.141,-7.698,-6.137,
                    -4.470,-2.708,-0.863,1.057,3.042,5.084,7.177,9.315,11.491,13.703,
                    15.945,18.214,20.508,22.823,25.158,27.511,29.879,32.262,34.658,37.065,
                    39.484,41.912,44.349,46.794,49.247,51.707,54.173,56.646,59.124,61.607, 
                    64.095},
            new double[] {-16.517,-15.706,-14.773,-13.631,-12.221,-10.501,-8.491,-6.241,-3.761,-1.081,
                    1.769},
            new double[] {-19.482,-18.638,-17.476,-15.930,-13.920,-11.440,-8.540,-5.280,-1.710,2.130,
                    6.200},
            new double[] {-23.670,-22.354,-21.038,-18.975,-16.325,-13.065,-9.285,-5.035,-0.395,4.595,
                    9.885},
            new double[] {-25.300,-24.148,-22.996,-20.974,-18.324,-15.044,-11.224,-6.944,-2.274,2.736,
                    8.046},
            new double[] {-27.230,-25.657,-24.084,-21.541,-18.271,-14.251,-9.581,-4.361,1.359,7.479,
                    13.979},
            new double[] {},
            new double[] {-30.910,-28.681,-26.452,-24.218,-20.318,-15.548,-9.998,-3.788,2.992,10.262,
                    17.962},
            new double[] {-4.203,-3.408,-2.613,-1.807,-0.973,-0.1037,0.8059,1.758,2.753,3.790,
                    4.866},
            new double[] {0,0,0,-24.218,-20.318,-15.548,-9.998,-3.788,2.992,10.262,
                    17.962},
            new double[] {0,0,0,-26.855,-22.335,-16.795,-10.365,-3.175,4.675,13.085,
                    21.985},
            new double[] {0,0,0,-26.845,-21.705,-15.405,-8.095,0.085,8.955,18.555,
                    28.655}};
    /**
     * Specific heat at constant pressure in cal/(gram-mole·K), laid out like htab with the same
     * row per gas, the same 100 K columns and the same empty rows, so one idx and frac serve both
     * tables. Column 0 is 0 in every non-empty row.
     */
    static final private double[][] cptab = {
            new double[] {},        // 0 Gas not used
            new double[] {
                    0, 5.666, 5.434, 5.235, 5.135, 5.081, 5.049, 5.029, 5.015, 5.006, 4.999, 4.994, 4.99, 4.987, 4.984,
                    4.982, 4.981, 4.979, 4.979, 4.978, 4.978, 4.978, 4.979, 4.98, 4.981, 4.984, 4.986, 4.99, 4.994, 4.999,
                    5.004, 5.01, 5.017, 5.025, 5.033, 5.041, 5.05, 5.06, 5.07, 5.081, 5.091,
                },
            new double[] {
                    0, 4.968, 4.968, 4.968, 4.968, 4.968, 4.968, 4.968, 4.968, 4.968, 4.968, 4.968, 4.968, 4.968, 4.968,
                    4.968, 4.968, 4.968, 4.968, 4.969, 4.969, 4.969, 4.971, 4.972, 4.975, 4.978, 4.982, 4.987, 4.993,
                    5.001, 5.011, 5.022, 5.035, 5.050, 5.067, 5.086, 5.107, 5.130, 5.156, 5.183, 5.213,
            },
            new double[] {
                    0, 5.393, 6.518, 6.894, 6.975, 6.993, 7.009, 7.036, 7.087, 7.148, 7.219, 7.300, 7.390, 7.490, 7.600,
                    7.720, 7.823, 7.921, 8.016, 8.108, 8.195, 8.279, 8.358, 8.434, 8.506, 8.575, 8.639, 8.700, 8.757,
                    8.810, 8.859, 8.911, 8.962, 9.012, 9.061, 9.110, 9.158, 9.205, 9.252, 9.297, 9.342,
            },
            new double[] {
                    0, 7.567, 7.309, 7.134, 7.077, 7.049, 7.057, 7.090, 7.150, 7.233, 7.332, 7.439, 7.549, 7.659, 7.766,
                    7.867, 7.966, 8.053, 8.137, 8.214, 8.286, 8.353, 8.415, 8.472, 8.526, 8.576, 8.622, 8.665, 8.706,
                    8.744, 8.780, 8.814, 8.846, 8.876, 8.905, 8.933, 8.959, 8.984, 9.008, 9.031, 9.053,
            },
            new double[] {
                    0, 6.956, 6.957, 6.965, 7.013, 7.121, 7.276, 7.450, 7.624, 7.786, 7.931, 8.057, 8.168, 8.263, 8.346,
                    8.417, 8.480, 8.535, 8.583, 8.626, 8.664, 8.698, 8.728, 8.756, 8.781, 8.804, 8.825, 8.844, 8.863,
                    8.879, 8.895, 8.910, 8.924, 8.937, 8.949, 8.961, 8.973, 8.984, 8.994, 9.004, 9.014,
            },
            new double[] {
                    0, 7.721, 7.271, 7.132, 7.157, 7.287, 7.466, 7.655, 7.832, 7.988, 8.123, 8.238, 8.336, 8.419, 8.491,
                    8.552, 8.605, 8.651, 8.692, 8.727, 8.759, 8.788, 8.813, 8.837, 8.858, 8.877, 8.895, 8.912, 8.927,
                    8.941, 8.955, 8.968, 8.980, 8.991, 9.002, 9.012, 9.022, 9.032, 9.041, 9.050, 9.058,
            },
            new double[] {
                    0, 6.958, 6.961, 7.023, 7.196, 7.431, 7.670, 7.883, 8.063, 8.212, 8.336, 8.439, 8.527, 8.604, 8.674,
                    8.738, 8.800, 8.858, 8.916, 8.973, 9.029, 9.084, 9.139, 9.194, 9.248, 9.301, 9.354, 9.405, 9.455,
                    9.503, 9.551, 9.596, 9.640, 9.682, 9.723, 9.762, 9.799, 9.835, 9.869, 9.901, 9.932,
            },
            new double[] {
                    0, 7.961, 7.969, 8.027, 8.186, 8.415, 8.676, 8.954, 9.246, 9.547, 9.851, 10.152, 10.444, 10.723,
                    10.987, 11.233, 11.462, 11.674, 11.869, 12.048, 12.214, 12.366, 12.505, 12.634, 12.753, 12.863,
                    12.965, 13.059, 13.146, 13.228, 13.304, 13.374, 13.441, 13.503, 13.562, 13.617, 13.669, 13.718,
                    13.764, 13.808, 13.850,
            },
            new double[] {
                    0, 6.891, 7.734, 8.896, 9.877, 10.666, 11.310, 11.846, 12.293, 12.667, 12.980, 13.243, 13.466,
                    13.656, 13.815, 13.953, 14.074, 14.177, 14.269, 14.352, 14.424, 14.489, 14.547, 14.600, 14.648,
                    14.692, 14.734, 14.771, 14.807, 14.841, 14.873, 14.902, 14.930, 14.956, 14.982, 15.006, 15.030,
                    15.053, 15.075, 15.097, 15.119,
            },
            new double[] {
                    0, 6.956, 6.957, 6.961, 6.990, 7.069, 7.196, 7.350, 7.512, 7.670, 7.815, 7.945, 8.061, 8.162, 8.252,
                    8.330, 8.398, 8.458, 8.512, 8.559, 8.601, 8.638, 8.672, 8.703, 8.731, 8.756, 8.779, 8.800, 8.820,
                    8.838, 8.855, 8.871, 8.886, 8.900, 8.914, 8.927, 8.939, 8.950, 8.962, 8.972, 8.983
            },
            new double[] {
            },
            new double[] {
                    0, 7.949, 8.001, 8.535, 9.680, 11.076, 12.483, 13.813, 15.041, 16.157, 17.160, 18.052, 18.842,
                    19.538, 20.150, 20.688, 21.161, 21.579, 21.947, 22.273, 22.562, 22.820, 23.050, 23.256, 23.441,
                    23.608, 23.758, 23.894, 24.018, 24.131, 24.233, 24.327, 24.413, 24.493, 24.565, 24.633, 24.695,
                    24.752, 24.806, 24.855, 24.901
            },
            new double[] {
                    0, 12.640, 12.640, 12.640, 15.680, 18.660, 21.350, 23.720, 25.830, 27.690, 29.330
            },
            new double[] {
                    0, 17.660, 17.660, 17.660, 22.540, 27.020, 30.880, 34.200, 37.080, 39.610, 41.830,
            },
            new double[] {
                    0, 23.400, 23.400, 23.400, 29.600, 35.340, 40.300, 44.550, 48.230, 51.440, 54.220,
            },
            new double[] {
                    0, 23.250, 23.250, 23.250, 29.770, 35.620, 40.620, 44.850, 48.490, 51.650, 54.400,
            },
            new double[] {
                    0, 28.870, 28.870, 28.870, 36.530, 43.580, 49.640, 54.830, 59.300, 63.180, 66.550,
            },
            new double[] {
            },
            new double[] {
                    0, 34.370, 34.370, 34.370, 43.430, 51.830, 58.990, 65.100, 70.360, 74.930, 78.890,
            },
            new double[] {
                    0, 7.950, 7.980, 8.180, 8.500, 8.890, 9.310, 9.740, 10.160, 10.570, 10.940,
            },
            new double[] {
                    0, 0, 0, 34.370, 43.470, 51.830, 58.990, 65.100, 70.360, 74.930, 78.890,
            },
            new double[] {
                    0, 0, 0, 39.860, 50.420, 60.070, 68.330, 75.380, 81.430, 86.680, 91.200,
            },
            new double[] {
                    0, 0, 0, 45.350, 57.360, 68.320, 77.670, 85.660, 92.500, 98.430, 105.600
            }
    };

    /**
     * Resolves gasStr to a table row and validates temp. It then either returns early with only
     * err set, leaving u, h, cp and weight null, or returns all four values with err 0. Notes are
     * appended in the order the checks run, so notes must be a mutable list. Example: a recognized
     * gas at 4500 K with a 41-entry row gets err 3, one temp_error note and one SEVERE log entry.
     */
    public static GasProperties gasprop(String gasStr, double temp, MachMediator mediator,List<String> notes) {
        int ierr=0,ierr1=0,ierr2=0;
        GasProperties gasProps = new GasProperties();
        int gas;
        // Linear search by exact, case-sensitive name. When nothing matches, gas ends at
        // molecules.length, which the next test treats as unrecognized. A null gasStr never equals
        // a name, so it ends there too.
        for(gas=0;gas<MachLib.molecules.length && !MachLib.molecules[gas].getName().equals(gasStr);gas++);
        // These bounds only fill the TEMP_OUTSIDE_RANGE message; the checks themselves use literal
        // limits.
        double upperTemp=4000,lowerTemp=0;
        // Index 18 is refused along with unmatched names because its rows in both tables are
        // empty, and indexing them would throw.
        if (gas==18 || gas >= MachLib.molecules.length) { // no janaf table data for gas 18
            ierr1=1;
            notes.add(MachLib.getMsg(GAS_UNRECOGNIZED));
            // This inner check uses the 0–4000 K limit, and only this path adds the
            // TEMP_OUTSIDE_RANGE note.
            if (temp>4000 || temp < 0) {
                ierr2=1;
                notes.add(MachLib.getMsg(TEMP_OUTSIDE_RANGE, lowerTemp,upperTemp));
            }
        }
        // The limit follows the row length: gases 0 to 12 allow 0–4000 K and gases from 13 up
        // allow 0–1000 K. The second clause's upper bound includes molecules.length, so an
        // unmatched name is also held to 1000 K. For example, an unknown gas at 2000 K passes the
        // 4000 K check above but still gets ierr2 here and ends with code 5. A NaN temp fails
        // every comparison, so it sets neither flag.
        if (((temp>4000 || temp < 0) && 0 <= gas && gas <= 12) || ((temp >1000 || temp < 0) && 13<=gas&&gas<=MachLib.molecules.length)) ierr2=1;
        // The branches are exclusive, so each error yields one SEVERE log entry and one matching
        // note: 5 for both flags, 1 for the gas alone, 3 for the temperature alone.
        if (ierr1!=0 && ierr2!=0) {
            mediator.log(Level.SEVERE,MachLib.getMsg(gas_and_temp_error,temp,gas));
            notes.add(MachLib.getMsg(gas_and_temp_error, temp, gas));
            ierr=5;
        }
        else if (ierr1!=0) {
            mediator.log(Level.SEVERE, MachLib.getMsg(gas_error, gas));
            notes.add(MachLib.getMsg(gas_error, gas));
            ierr=1;
        }
        else if (ierr2!=0) {
            mediator.log(Level.SEVERE, MachLib.getMsg(temp_error, temp));
            notes.add(MachLib.getMsg(temp_error, temp));
            ierr=3;
        }
        // This runs after the range logic and overwrites any code it set, so NaN always ends with
        // err 10, even for an unknown gas. NaN slips past every range comparison, so this is the
        // only test that catches it.
        if (Double.isNaN(temp)) {
            ierr = 10;
            notes.add(MachLib.getMsg(TEMP_IS_NAN));
        }
        if (ierr!=0) {
            gasProps.setErr(ierr);
            return gasProps;
        }
        // Replaces the -1 default of a fresh GasProperties before any value is computed.
        gasProps.setErr(0);
        double h,cp;
        // Gas 0's table row is empty, so h is built from a constant specific heat of 4.968
        // cal/(gram-mole·K) plus a fixed offset. That product is in cal/gram-mole, so the single
        // 4184 factor gives J/kg-mole without the extra 1000 the table path needs.
        if (gas==0) { // hydrogen ion
            notes.add(MachLib.getMsg(ASSUME_CONSTANT_HPLUS));
            h=(4.968*temp+51.632)*4184;
            cp=4.968*4184;
            gasProps.setH(h);
            gasProps.setCp(cp);
        }
        else if (gas==11) {// argon
            notes.add(MachLib.getMsg(ASSUME_CONSTANT_ARGON));
            h=4.968*temp*4184;
            cp=4.968*4184;
        }
        else {
            // tables are in 100 K steps
            int idx = (int)(temp/100. + 1.) - 1;
            // idx is the last column only at the exact top of the range: 4000 K in a 41-entry row
            // or 1000 K in an 11-entry row. There idx+1 would be out of bounds, so the endpoint
            // value is used directly.
            if (idx==htab[gas].length-1) {
                h=htab[gas][idx];
                cp=cptab[gas][idx];
            }
            else {
                // frac is the fractional part of temp/100, in [0,1). For 1250 K it is 0.5, so h
                // lands halfway between columns 12 and 13. cp uses the same frac, so both values
                // belong to the same temperature.
                double frac = temp / 100. - (int)(temp / 100.);
                h=htab[gas][idx] + frac*(htab[gas][idx+1]-htab[gas][idx]);
                cp=cptab[gas][idx] + frac*(cptab[gas][idx+1]-cptab[gas][idx]);
            }
            // 4184 is 4.184 J/cal times 1000 g/kg, which turns cal/(gram-mole·K) into
            // J/(kg-mole·K). h gets a further 1000 because the table is in kcal. For example, a
            // table h of 10 kcal/gram-mole becomes 10*4184*1000 = 41,840,000 J/kg-mole.
            cp*=4184;
            h=h*4184*1000;
        }
        // These setters run on every successful path, including gas 0, which already set the same
        // values.
        gasProps.setCp(cp);
        gasProps.setH(h);
        // Internal energy comes from the ideal-gas relation u = h − RU·T, using the h just stored.
        // The result is in h's units only if MachLib.RU is in J/(kg-mole·K).
        double u = gasProps.getH() - MachLib.RU*temp;
        gasProps.setU(u);
        // Weight comes straight from the molecule entry found by the search, so it is set only on
        // success.
        Double weight = MachLib.molecules[gas].getMw();
        gasProps.setWeight(weight);

        return gasProps;
    }

    @Data
    static public class GasProperties {
        /**
         * These boxed Doubles stay null when gasprop returns early with an error, so unboxing them
         * without checking err would throw a NullPointerException.
         */
        private Double u=null;
        private Double h=null;
        private Double cp=null;
        private Double weight=null;
        /**
         * -1 means gasprop has not touched this result; gasprop always replaces it with 0 or an
         * error code.
         */
        private int err=-1;

    /**
     * The constructor is package-private, so only code in this package can create instances.
     */
    GasProperties() { }
    }

    /**
     * Each constant's value is the key passed to MachLib.getMsg, and the annotation holds the
     * default text. The {n} placeholders take getMsg's extra arguments in order, so this one
     * receives temp, then the gas index. For an unmatched name that index is molecules.length.
     */
    @I18NMessage("Bad Temperature:{0} and Bad Gas - ID:{1}")
    final static public String gas_and_temp_error="Gasprop.unknown_gas&temp.failure";
    @I18NMessage("Bad Gas - ID:{0}")
    final static public String gas_error="Gasprop.gas.failure";
    @I18NMessage("Temperature out of range:{0}")
    final static public String temp_error="Gasprop.temp.failure";
    @I18NMessage("Entering GasProp routine")
    final static public String ENTER_GAS_PROP="Gasprop.failure";
    @I18NMessage("Check for unrecognized gas and temperature out of range")
    final static public String CHK_UNRECOGNIZED_GAS_TEMP="Gasprop.chk_unrecognized_gas_tmp";
    @I18NMessage("Gas is unrecognized")
    final static public String GAS_UNRECOGNIZED ="Gasprop.gas_unrecognized";
    /**
     * Receives lowerTemp and upperTemp from gasprop as its two placeholders.
     */
    @I18NMessage("temp is outside of range {0} - {1}")
    final static public String TEMP_OUTSIDE_RANGE="Gasprop.temp_outside_range";
    @I18NMessage("temp is not a number")
    final static public String TEMP_IS_NAN="Gasprop.temp_is_nan";
    @I18NMessage("Assume constant specific heat for h+")
    final static public String ASSUME_CONSTANT_HPLUS="Gasprop.assume_constant_hplus";
    @I18NMessage("Assume constant specific heat for argon")
    final static public String ASSUME_CONSTANT_ARGON="Gasprop.assume_constant_argon";
    @I18NMessage("Temperature boundry hit exactly in janaf tables")
    final static public String TEMP_HIT_BOUNDARY="Gasprop.temp_hit_boundary";
    @I18NMessage("Interpolate enthalpy from janaf tables")
    final static public String INTERPOLATE_ENTHALPY="Gasprop.interpolate_enthalpy";
    @I18NMessage("Convert from cal/(gram-mole*k) to j/(kg-mole*k)")
    final static public String CONVERT_CP="Gasprop.convert_cp";
    @I18NMessage("Convert from kcal/gram-mole to j/kg-mole")
    final static public String CONVERT_H="Gasprop.convert_h";
    @I18NMessage("Calculate internal energy and molecular weight")
    final static public String CALC_U_WEIGHT="Gasprop.calc_u_weight";

}
