package com.alvozo.markup;

// Tag type that selects the package-visible MarkupUpdateListener constructor.
class ConstructorTagB{
}
