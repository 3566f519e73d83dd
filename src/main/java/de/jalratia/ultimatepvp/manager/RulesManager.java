package de.jalratia.ultimatepvp.manager;

/** Declared as a field in UltimatePVP only; nothing builds or calls it. */
public class RulesManager {
}
