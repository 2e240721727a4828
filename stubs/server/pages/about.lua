-- The about page of the platform stand-in.
local W, H = screen.width, screen.height
local panel = ui.createScrollPanel(0, 0, W, H - 22, 6)
panel:setBGColor(0x003A80)
for _, text in ipairs({ "关于 About", "Lannetra 1.0", "平台服务器: 替身 (stand-in)" }) do
  panel:addComponent(ui.createImageText(W - 16, text))
end
panel:update()

function paint(g) panel:paintAllComponents(g) end
