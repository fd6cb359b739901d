package com.alvozo.jdl;

public class MatrixDispatch
{
	// Array of supported methods
    private static final String[] methods = {
        "allocClientWrapperServer.bosInterface",
        "allocContext.bosInterface",
        "freeClientWrapperServer.bosInterface",
        "freeContext.bosInterface",
        "get_dummy.ClientWrapperServer",
        "get_test.bosContext",
        "invoke.ClientWrapperServer",
        "openConnection.ClientWrapperServer",
        "quiesce.bosInterface",
        "releaseWrapper.ClientWrapperServer",
        "renewWrapper.ClientWrapperServer"
    };

    // Group numbers
    protected static final short[] major = {
        17,
        17,
        17,
        17,
        16,
        15,
        16,
        16,
        17,
        16,
        16
    };

    // Sub Group numbers
    protected static final short[] minor = {
        1,
        3,
        2,
        4,
        0,
        0,
        1,
        2,
        0,
        3,
        4
    };

    /** Does a binary lookup for the supplied method */
    protected static int lookup(String methodName)
    {
        int start = 0;
        int end = methods.length - 1;
        int middle;
        int compare;

        while (start <= end){
            // Get the middle entry

            middle = (start + end + 1) >> 1;
            compare = methods[middle].compareTo(methodName);

            if (compare < 0){
                // the method is after the current middle so move the start
                start = middle + 1;

            } else if (compare > 0){
                // the method is before the current middle so move the end
                end = middle - 1;

            } else {
                // the middle is the method we want

                return middle;
            }
        }

        // not found
        return -1;
    }// lookup()
}
