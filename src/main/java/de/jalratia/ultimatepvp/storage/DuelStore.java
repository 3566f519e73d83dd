package de.jalratia.ultimatepvp.storage;

/**
 * Only declared as a field in UltimatePVP; duel counts live in DuelManager (duels.yml).
 */
public class DuelStore {
}
