/*
 * One map build step; reads and updates the shared options object.
 */
package de.dorvoria.baitboatremotev3.Helper.DepthMap.BarycentricMap.MapGenerationFilter;

public interface IMapGenerationFilter {
    public boolean process(MapGenerationOptions options);
}
