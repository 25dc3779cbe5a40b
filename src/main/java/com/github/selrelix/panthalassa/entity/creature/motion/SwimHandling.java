package com.github.selrelix.panthalassa.entity.creature.motion;

/**
 * Movement tuning of a swimmer: its speeds, turn radii and turn rates.
 */
public record SwimHandling(
        float waterSpeed,
        float cruiseSpeed,
        float sprintSpeed,
        float slowTurnRadius,
        float fastTurnRadius,
        float spinTurnRate,
        float maxYawRate,
        float lookAhead) {}
