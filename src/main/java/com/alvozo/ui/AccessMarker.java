/*
 * Empty type; DropDownClickListener's package constructor takes one as an argument it ignores.
 */
package com.alvozo.ui;

class AccessMarker {
}
