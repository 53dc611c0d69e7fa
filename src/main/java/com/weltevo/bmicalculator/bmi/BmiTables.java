/*
 * Holds constant BMI lookup data and no methods, so callers index the public arrays directly. One
 * ascending list of adult bounds sits beside two child tables with the same layout, one per sex.
 * Each child row starts with an age and then gives that age's bounds.
 */
package com.weltevo.bmicalculator.bmi;

/**
 Category bounds for adults and, per age in years (first column), the category bounds for children.
*/
public class BmiTables {

    /**
     * Ascending from 0, so a value falls between two neighbouring entries. ChartBMI's default
     * values repeat the first four of these entries.
     */
    public static final float categoryBounds[] =     {0, 18.5f, 25, 30, 40};

    /**
     * Holds 19 rows for ages 2 to 20 in order, so the row index is age minus 2. Each row is the
     * age as a float followed by four ascending bounds. For example, age 10 is row 8, {10, 14.2,
     * 19.4, 22.2, 32}.
     */
    public static final float maleTable[][] =   {
            {2,	14.7f,	18.2f,	19.3f,	29},
            {3,	14.3f,	17.3f,	18.2f,	28},
            {4,	14,	    16.9f,	17.8f,	27},
            {5,	13.8f,	16.8f,	17.9f,	27},
            {6,	13.7f,	17,	    18.4f,	28},
            {7,	13.7f,	17.4f,	19.2f,	29},
            {8,	13.8f,	18,	    20.1f,	30},
            {9,	14,	    18.6f,	21.1f,	31},
            {10,14.2f,	19.4f,	22.2f,	32},
            {11,14.6f,	20.2f,	23.2f,	33},
            {12,15,	    21,	    24.2f,	34},
            {13,15.5f,	21.9f,	25.2f,	35},
            {14,16,	    22.7f,	26,	    36},
            {15,16.6f,	23.5f,	26.8f,	36},
            {16,17.1f,	24.2f,	27.6f,	37},
            {17,17.7f,	24.9f,	28.3f,	38},
            {18,18.2f,	25.7f,	29,	    39},
            {19,18.7f,	26.4f,	29.7f,	39},
            {20,19.1f,	27,	    30.6f,	40},
    };

    /**
     * Same layout and age range as maleTable with different bounds. Note that the rows for ages 19
     * and 20 share the first bound, 17.8.
     */
    public static final float femaleTable[][] = {
            {2, 14.4f,	18, 19.1f,	29},
            {3, 14, 17.2f,	18.3f,	28},
            {4, 13.7f,  16.8f,  18,    28},
            {5, 13.5f,  16.8f,	18.3f,	28},
            {6, 13.4f,  17.1f,  18.8f,	28},
            {7, 13.4f,  17.6f,	19.7f,	29},
            {8, 13.5f,  18.3f,	20.7f,	30},
            {9, 13.7f,  19.1f,	21.8f,	31},
            {10,14,     20,	    23,    33},
            {11,14.4f,	20.9f,	24.1f,	34},
            {12,14.8f,	21.7f,	25.3f,	35},
            {13,15.3f,	22.6f,	26.3f,	36},
            {14,15.8f,	23.3f,	27.3f,	37},
            {15,16.3f,	24,	    28.1f,	38},
            {16,16.8f,	24.7f,	28.9f,	38},
            {17,17.2f,	25.2f,	29.6f,	39},
            {18,17.6f,	25.7f,	30.3f,	40},
            {19,17.8f,	26.1f,	31,	    41},
            {20,17.8f,	26.5f,	31.8f,	41},
    };

}
