package com.alvozo.markup;

/**
 * Empty placeholder class
 */
class MarkupPlaceholder
{

}
