package com.alvozo.markup;

// Tag type that selects the package-visible MarkupRepaintListener constructor.
class ConstructorTagA{
}
