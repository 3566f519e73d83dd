// Stand-in for the Paper API: a chunk of the flat world (always loaded).
package org.bukkit;

public class Chunk {
}
