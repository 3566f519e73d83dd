// Stand-in for the Paper API: a team's entries and options; an entry is in one team at most.
package org.bukkit.scoreboard;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class Team {
    public enum Option { NAME_TAG_VISIBILITY, COLLISION_RULE }
    public enum OptionStatus { ALWAYS, NEVER }

    private final Scoreboard board;
    private final Set<String> entries = new LinkedHashSet<>();
    private final Map<Option, OptionStatus> options = new EnumMap<>(Option.class);

    Team(Scoreboard board) { this.board = board; }

    public boolean hasEntry(String entry) { return entries.contains(entry); }
    public boolean removeEntry(String entry) { return entries.remove(entry); }
    public void setOption(Option option, OptionStatus status) { options.put(option, status); }
    public OptionStatus getOption(Option option) { return options.getOrDefault(option, OptionStatus.ALWAYS); }

    public void addEntry(String entry) {
        board.teams.values().forEach(t -> t.entries.remove(entry));
        entries.add(entry);
    }
}
