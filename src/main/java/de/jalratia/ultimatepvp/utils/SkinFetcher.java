package de.jalratia.ultimatepvp.utils;

/** Declared as a field in UltimatePVP only; nothing builds or calls it. */
public class SkinFetcher {
}
